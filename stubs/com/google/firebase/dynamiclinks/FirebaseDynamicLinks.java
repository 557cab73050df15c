// Stand-in for Firebase Dynamic Links: with no dynamic-link service here, no Intent holds a pending dynamic link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** Succeeds with null: no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return new Task<>(null);
    }
}
