// Stand-in for Google sign-in's account lookup.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** The account GoogleSignInActivity last signed in, until a sign-out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(GoogleSignInApi.PREFERENCES, Context.MODE_PRIVATE)
                .getString(GoogleSignInApi.EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }
}
