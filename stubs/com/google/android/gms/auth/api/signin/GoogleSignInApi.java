// Stand-in for Google sign-in's API: its sign-in screen is GoogleSignInActivity, the signed-in account is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    static final String PREFERENCES = "stub.google.signin";
    static final String EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    /** Rebuilds the result GoogleSignInActivity answered; null with no data. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(EMAIL);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    public void signOut(GoogleApiClient client) {
        client.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(EMAIL).apply();
    }
}
