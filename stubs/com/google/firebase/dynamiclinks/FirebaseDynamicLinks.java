// Stand-in for Firebase Dynamic Links: with no dynamic-link service here, the link that opened the app (the Intent's data) is the pending dynamic link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** Succeeds with the Intent's link, or with null when the Intent has no data. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return new Task<>(intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()));
    }
}
