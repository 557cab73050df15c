/*
 * Runs Google sign-in for a host that implements GoogleSignInListener. signIn launches the sign-in
 * intent, and the host must forward its onActivityResult here. When an account comes back, its ID
 * token is saved through SessionManager and a Google client is connected before the listener is
 * told.
 */
package com.bellezo.rusumat.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.bellezo.rusumat.android.utils.GoogleUtil;

public class GoogleAuthDelegate {

    /**
     * Request code that onActivityResult checks to recognise its own result.
     */
    public static final int RQ_GOOGLE_SIGN_IN = 123;

    private GoogleSignInListener signInListener;

    public GoogleAuthDelegate(GoogleSignInListener signInListener) {
        this.signInListener = signInListener;
    }

    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleUtil.defaultGoogleClient(signInListener.getContext()));
        signInListener.startActivityForResult(signInIntent, RQ_GOOGLE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results other than RESULT_OK are ignored, so the listener hears
        // nothing in those cases.
        if (requestCode == RQ_GOOGLE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                handleSignInAccount(acct);
                // handleSignInAccount runs first so the token is stored before the listener
                // reacts. A null context skips storing, but success is still reported.
                signInListener.onSignInSuccess(acct);
            } else {
                signInListener.onSignInFailed();
            }
        }
    }

    private void handleSignInAccount(GoogleSignInAccount acct) {
        Context context = signInListener.getContext();
        if (context == null) {
            return;
        }

        SessionManager.setGoogleToken(context, acct.getIdToken());
        GoogleUtil.defaultGoogleClient(context).connect();
    }

    public interface GoogleSignInListener {
        Context getContext();
        void startActivityForResult(Intent intent, int requestCode);
        void onSignInSuccess(GoogleSignInAccount googleSignInAccount);
        void onSignInFailed();
    }
}
