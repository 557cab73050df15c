// Stand-in for Appodeal's native-ad settings.
package com.appodeal.ads;

public class Native {

    public enum MediaAssetType {
        ALL
    }

    public enum NativeAdType {
        Auto
    }
}
