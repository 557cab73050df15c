package com.bellezo.rusumat.android.reader;

import android.net.Uri;

/**
 * Image sources for the page view; hands on to the served library's ImageSource.
 */
public final class ImageSource {

    private ImageSource() {
    }

    public static com.davemorrissey.labs.subscaleview.ImageSource uri(Uri uri) {
        return com.davemorrissey.labs.subscaleview.ImageSource.uri(uri);
    }
}
