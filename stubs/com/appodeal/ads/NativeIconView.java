// Stand-in for Appodeal's native ad icon view: a plain FrameLayout.
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeIconView extends FrameLayout {

    public NativeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
