/*
 * Wraps static calls to the Appodeal ad SDK. It configures and initialises the SDK with the user's
 * stored personalised-ad preference, shows a banner or a placed interstitial, and resumes the
 * banner. The class holds no state of its own; each show method replaces the SDK-wide callbacks
 * for its ad type before showing, so the most recent caller's callbacks are the ones in effect.
 */
package com.bellezo.rusumat.android.appodeal;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.Native;
import com.appodeal.ads.utils.Log.LogLevel;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;

public class AppodealHelper {

    private static final String TAG = AppodealHelper.class.getSimpleName();

    public static void showBannerForApp(Activity activity) {
        // The callbacks are registered on the SDK as a whole, so this replaces any banner
        // callbacks set earlier; these ones only log events.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int i, boolean b) { }

            @Override
            public void onBannerFailedToLoad() {
                Log.d(TAG, "onBannerFailedToLoad: ");
            }

            @Override
            public void onBannerShown() {
                Log.d(TAG, "onBannerShown: ");
            }

            @Override
            public void onBannerShowFailed() { }

            @Override
            public void onBannerClicked() {
                Log.d(TAG, "onBannerClicked: ");
            }

            @Override
            public void onBannerExpired() {
                Log.d(TAG, "onBannerExpired: ");
            }
        });

        Appodeal.show(activity, 64);
    }

    public static void showInterstitialForReader(AppCompatActivity activity) {
        Log.d(TAG, "showInterstitialForReader: ");
        // Every callback is empty, so loading, showing or closing the interstitial has no effect
        // on the caller.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {

            }
        });

        // The placement name ties this show to the SDK's "comics_reader_fullscreen" placement.
        Appodeal.show(activity, Appodeal.INTERSTITIAL, "comics_reader_fullscreen");

    }

    public static void onResumeBanner(FragmentActivity activity) {
        // Forwards the activity's resume to the SDK for the banner type only.
        Appodeal.onResume(activity, Appodeal.BANNER);
    }

    public static void initAppodealForMain(Activity activity) {

        // Logs whether the SDK reports itself as already initialised for the given types before
        // this call; it is used only for diagnostics.
        Log.d("Appodeal", "wasInit: " + Appodeal.isInitialized(7));

        // These settings are applied before initialize is called below.
        Appodeal.disableLocationPermissionCheck();
        Appodeal.setLogLevel(LogLevel.none);
        Appodeal.setRequiredNativeMediaAssetType(Native.MediaAssetType.ALL);
        Appodeal.setNativeAdType(Native.NativeAdType.Auto);

        // The last argument is the stored personalised-ad preference, so the SDK is initialised
        // according to the user's choice.
        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 519,
                AppPreferencesManager.getInstance().getPersonalizedAdPreference(activity));
    }

}
