/*
 * Shows one Appodeal native ad inside this fragment's layout. onCreateView inflates the layout and
 * binds the child views in initViews. When Appodeal reports at least one available native ad, it
 * takes one, and fillNative fills the views and registers them with the NativeAdView.
 * onDestroyView unregisters that view from ad interaction.
 */
package com.bellezo.rusumat.android.reader;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeIconView;
import com.appodeal.ads.NativeMediaView;
import com.bellezo.rusumat.android.R;

import java.util.List;

public class AdsFragment  extends Fragment {

    private static final String TAG = AdsFragment.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvDescription;
    private RatingBar ratingBar;
    private Button ctaButton;
    private NativeMediaView nativeMediaView;
    private NativeIconView nativeIconView;

    private NativeAdView nativeAdView;

    private FrameLayout providerViewContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ads, container, false);

        initViews(view);

        // With zero available ads the inflated views keep their layout defaults and no ad is
        // registered.
        int availableNativeAds = Appodeal.getAvailableNativeAdsCount();
        Log.d(TAG, "onCreateView: " + availableNativeAds + "");
        if (availableNativeAds > 0) {

            // One ad is requested, and index 0 is read only after the count check above.
            List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
            NativeAd nativeAd = nativeAds.get(0);
            fillNative(nativeAd);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // nativeAdView is assigned in initViews on every onCreateView, so it is unregistered even
        // when no ad was filled.
        nativeAdView.unregisterViewForInteraction();
        super.onDestroyView();
    }

    private void initViews(View view){
        nativeAdView = view.findViewById(R.id.native_item);

        tvTitle = view.findViewById(R.id.tv_title);
        tvDescription = view.findViewById(R.id.tv_description);
        ratingBar = view.findViewById(R.id.rb_rating);
        ctaButton = view.findViewById(R.id.b_cta);

        nativeIconView = view.findViewById(R.id.icon);
        providerViewContainer = view.findViewById(R.id.provider_view);
        nativeMediaView = view.findViewById(R.id.appodeal_media_view_content);
    }

    private void fillNative(NativeAd nativeAd) {

        tvTitle.setText(nativeAd.getTitle());
        tvDescription.setText(nativeAd.getDescription());

        // A rating of exactly 0 uses INVISIBLE, so the bar keeps its space in the layout.
        if (nativeAd.getRating() == 0) {
            ratingBar.setVisibility(View.INVISIBLE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            // With the default step of 0.5 a rating of 4.3 would snap to 4.5. A step of 0.1, set
            // before the rating, shows it as 4.3.
            ratingBar.setStepSize(0.1f);
            ratingBar.setRating(nativeAd.getRating());
        }
        ctaButton.setText(nativeAd.getCallToAction());

        View providerView = nativeAd.getProviderView(nativeAdView.getContext());
        if (providerView != null) {
            // The provider view can still be attached to an earlier parent, and Android's addView
            // throws IllegalStateException for a view that already has one, so it is detached
            // first.
            if (providerView.getParent() != null && providerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) providerView.getParent()).removeView(providerView);
            }
            Log.d(TAG, "fillNative: providerView != null");

            // Cleared first so the container holds at most one provider view.
            providerViewContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            providerViewContainer.addView(providerView, layoutParams);
        }

        // The media view is attached and shown whether or not the ad has video; containsVideo only
        // affects logging.
        nativeAdView.setNativeMediaView(nativeMediaView);
        nativeMediaView.setVisibility(NativeMediaView.VISIBLE);

        if (nativeAd.containsVideo()) {
            Log.d(TAG, "fillNative: containsVideo true");
        } else {
            Log.d(TAG, "fillNative: containsVideo false");
        }

        // Every view is assigned to the NativeAdView before registerView hands it the ad;
        // providerView may be null here when the ad supplies none.
        nativeAdView.setTitleView(tvTitle);
        nativeAdView.setDescriptionView(tvDescription);
        nativeAdView.setRatingView(ratingBar);
        nativeAdView.setCallToActionView(ctaButton);
        nativeAdView.setNativeIconView(nativeIconView);
        nativeAdView.setProviderView(providerView);
        nativeAdView.registerView(nativeAd);
        nativeAdView.setVisibility(View.VISIBLE);
    }

}
