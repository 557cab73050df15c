// Stand-in for Google's sign-in screen: finishes at once with the account of the system property stub.google.email, or cancelled when it is unset.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("stub.google.email", "");
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            getSharedPreferences(GoogleSignInApi.PREFERENCES, MODE_PRIVATE).edit().putString(GoogleSignInApi.EMAIL, email).apply();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EMAIL, email));
        }
        finish();
    }
}
