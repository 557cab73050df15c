// Stand-in for Firebase's pending dynamic link: with no dynamic-link service here it holds no link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    public Uri getLink() {
        return null;
    }
}
