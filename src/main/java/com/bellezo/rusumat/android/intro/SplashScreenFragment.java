/*
 * One intro page: an image loaded with Glide and center-cropped, with an optional title. The image
 * and title resource ids travel in the fragment's arguments, are read back in onCreate and are
 * used when the view is built.
 */
package com.bellezo.rusumat.android.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bellezo.rusumat.android.R;

public class SplashScreenFragment extends Fragment {

    private static final String ARG_RES_ID = "resId";
    private static final String ARG_TITLE_ID = "titleId";

    private int resId;
    /**
     * -1 means no title. It is also the value kept when the fragment has no arguments.
     */
    private int titleId = -1;
    private TextView titleTextView;

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * The ids go into the arguments bundle, so they survive when the system recreates the fragment
     * through the empty constructor.
     */
    public static SplashScreenFragment newInstance(int resId, int titleId) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RES_ID, resId);
        args.putInt(ARG_TITLE_ID, titleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resId = getArguments().getInt(ARG_RES_ID);
            titleId = getArguments().getInt(ARG_TITLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        ImageView imageView = v.findViewById(R.id.imageView);
        titleTextView = v.findViewById(R.id.titleTextView);

        // Without a title the whole text container is removed from the layout, not just left
        // empty.
        if (titleId != -1) {
            titleTextView.setText(getString(titleId));
        } else {
            v.findViewById(R.id.introTextContainer).setVisibility(View.GONE);
        }

        Glide.with(this)
                .load(resId)
                .apply(RequestOptions.centerCropTransform())
                .into(imageView);
        return v;
    }

}
