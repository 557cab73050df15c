/*
 * Lazily builds one process-wide GoogleApiClient for Google Sign-In that asks for profile, email,
 * an ID token and a server auth code. Later calls return the same client whatever context they
 * pass. disconnectFromGoogle clears the chosen account and then disconnects.
 */
package com.bellezo.rusumat.android.utils;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.bellezo.rusumat.android.R;

public class GoogleUtil {

    private static GoogleApiClient client;

    public static GoogleApiClient defaultGoogleClient(Context context) {
        if (client != null) {
            return client;
        }

        // The same web client ID serves for both the ID token and the server auth code.
        String token = context.getString(R.string.default_web_client_id);

        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestIdToken(token)
                .requestServerAuthCode(token)
                .build();

        // Kept for the process, so it holds the application, not the activity that asked first.
        client = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        return client;
    }

    public static void disconnectFromGoogle() {
        // Does nothing when the client was never built or isn't connected, and the client stays
        // cached afterwards.
        if (client != null && client.isConnected()) {
            client.clearDefaultAccountAndReconnect();
            client.disconnect();
        }
    }
}
