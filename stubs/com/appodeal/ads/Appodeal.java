// Stand-in for the Appodeal ads SDK: no ad is ever available, so nothing loads and nothing shows.
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.Log;

import java.util.Collections;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static boolean isInitialized(int adTypes) {
        return false;
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
    }

    public static void setRequiredNativeMediaAssetType(Native.MediaAssetType type) {
    }

    public static void setNativeAdType(Native.NativeAdType type) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    /** No ad ever loads, so no callback is called. */
    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    /** No ad is loaded, so nothing shows. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        return false;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static int getAvailableNativeAdsCount() {
        return 0;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
