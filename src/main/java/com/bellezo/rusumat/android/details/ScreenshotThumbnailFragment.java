/*
 * Shows one screenshot as a thumbnail page. create stores the URL in the arguments, onCreate reads
 * it, and onCreateView inflates the layout and starts the Glide load in one step. It uses the same
 * fit, cross-fade and tenth-size preview options as the full-size page.
 */
package com.bellezo.rusumat.android.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.fragments.BaseFragment;

public class ScreenshotThumbnailFragment extends BaseFragment {
    public static String TAG = "ScreenshotThumbnailFragment";
    private static final String IMAGE_URL = "image_url";
    private String imageURL;

    /**
     * The URL lives in the arguments, so it is kept if the framework recreates the fragment.
     */
    public static ScreenshotThumbnailFragment create(String url) {
        ScreenshotThumbnailFragment screenshotThumbnailFragment = new ScreenshotThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        screenshotThumbnailFragment.setArguments(args);
        return screenshotThumbnailFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageURL stays null.
        if (getArguments() != null) {
            imageURL = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_screenshot, container, false);
        ImageView imageView = view.findViewById(R.id.screenshotThumbnail);
        // The load starts in onCreateView, right after inflation, because the image view is found
        // on the freshly inflated layout before it is returned. thumbnail(0.1f) shows a preview at
        // a tenth of the target size, e.g. about 30 pixels for a 300-pixel view.
        Glide
                .with(this)
                .load(imageURL)
                .apply(RequestOptions.fitCenterTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(0.1f)
                .into(imageView);
        return view;
    }

    /**
     * Left empty, so spinner visibility requests have no effect on this page.
     */
    @Override
    public void changeLoadingSpinnerVisibility(final boolean visible) {

    }
}
