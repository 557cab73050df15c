// Stand-in for Google sign-in's result.
package com.google.android.gms.auth.api.signin;

/**
 * No getStatus or isSuccess, unlike the real result.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
