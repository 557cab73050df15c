/*
 * Shows one screenshot at full size as a page inside the fullscreen screenshot pager. create
 * stores the URL in the arguments bundle, onCreate reads it back, and onViewCreated has Glide load
 * it into the layout's image view. The image is fitted to the view and cross-faded in, and a
 * request at a tenth of the size runs alongside it as a quick preview.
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

public class ScreenshotFullFragment extends BaseFragment {
    public static String TAG = "ScreenshotFullFragment";
    private static final String IMAGE_URL = "image_url";
    private String imageURL;

    /**
     * The URL is kept in the arguments, so a fragment that the framework recreates through the
     * empty constructor still has it.
     */
    public static ScreenshotFullFragment create(String url) {
        ScreenshotFullFragment screenshotFullFragment = new ScreenshotFullFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        screenshotFullFragment.setArguments(args);
        return screenshotFullFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was built without create, and in that case
        // imageURL stays null.
        if (getArguments() != null) {
            imageURL = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_screenshot_full, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.screenshotFull);
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request is paused or
        // cleared as the fragment stops or is destroyed. With thumbnail(0.1f), a view 600 pixels
        // wide first gets a preview decoded at about 60 pixels.
        Glide
                .with(this)
                .load(imageURL)
                .apply(RequestOptions.fitCenterTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(0.1f)
                .into(imageView);
    }

    /**
     * Left empty, so requests to show or hide a loading spinner do nothing for this page.
     */
    @Override
    public void changeLoadingSpinnerVisibility(final boolean visible) {

    }


}
