// Stand-in for an Appodeal native ad (the stand-in never has one).
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public interface NativeAd {
    String getTitle();

    String getDescription();

    float getRating();

    String getCallToAction();

    View getProviderView(Context context);

    boolean containsVideo();
}
