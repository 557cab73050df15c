package com.bellezo.rusumat.android.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Forwards every new or refreshed token to the backend. sendToken skips it if no session exists
 * yet.
 */
public class RusumatFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "RusumatFirebaseInstanceIDService";

    /**
     * Called when the InstanceID token is generated or updated; sends it to the server.
     */
    @Override
    public void onTokenRefresh() {
        FirebaseCloudMessageManager.getInstance().sendToken();
    }
}
