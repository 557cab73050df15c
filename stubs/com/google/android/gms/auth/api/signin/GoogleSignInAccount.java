// Stand-in for a signed-in Google account: its id token is an unsigned JWT-style string with payload {email}.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return base64("{\"alg\":\"none\"}") + "." + base64(new JSONObject(Collections.singletonMap("email", email)).toString()) + ".";
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
