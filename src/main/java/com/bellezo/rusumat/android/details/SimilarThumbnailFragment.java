/*
 * Shows one comic as a thumbnail page with its cover, author and title, and reports a tap on the
 * page to an optional listener. create() stores the three strings in the arguments, onCreate()
 * copies them into fields, and onCreateView() binds them to the inflated layout and starts the
 * cover load.
 */
package com.bellezo.rusumat.android.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;
import com.bellezo.rusumat.android.models.ComicsBase;

public class SimilarThumbnailFragment extends BaseFragment {

    /**
     * Callback for a tap on the page; it carries no comic id, so the receiver must already know
     * which comic this page shows.
     */
    public interface OnComicsSelectListener {
        void onComicsSelected();
    }

    private static final String IMAGE_URL = "image_url";
    private static final String AUTHOR = "author";
    private static final String TITLE = "title";

    private String imageURL;
    private String author;
    private String title;
    private OnComicsSelectListener listener;

    /**
     * itemBase must not be null. listener may be null, in which case taps are ignored. The cover,
     * author and title are kept in the arguments, so a fragment that the framework recreates still
     * shows them; the listener is not, and such a fragment ignores taps.
     */
    public static SimilarThumbnailFragment create(ComicsBase itemBase, OnComicsSelectListener listener) {
        SimilarThumbnailFragment fragment = new SimilarThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, itemBase.getCoverimage());
        args.putString(AUTHOR, itemBase.getAuthor());
        args.putString(TITLE, itemBase.getTitle());
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public static String TAG = SimilarThumbnailFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, and the author and title views are given
        // null text.
        if (getArguments() != null) {
            imageURL = getArguments().getString(IMAGE_URL);
            author = getArguments().getString(AUTHOR);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_similar, container, false);
        ImageView similarImage = view.findViewById(R.id.similarThumbnail);
        TextView authorTV = view.findViewById(R.id.author);
        TextView titleTV = view.findViewById(R.id.title);

        // The whole layout takes the tap, not just the image.
        view.findViewById(R.id.similarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onComicsSelected();
                }
            }
        });

        authorTV.setText(author);
        titleTV.setText(title);

        // Glide first shows a copy at a tenth of the full size (thumbnail 0.1f), then cross-fades
        // to the full cover, scaled with fit-center so it lies wholly inside the view.
        Glide.with(getContext())
                .load(imageURL)
                .apply(RequestOptions.fitCenterTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(0.1f)
                .into(similarImage);

        return view;
    }

    @Override
    public void changeLoadingSpinnerVisibility(boolean isVisible) {

    }
}
