// Stand-in for Fabric's kit setup: the kits here send nothing, so there is nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
