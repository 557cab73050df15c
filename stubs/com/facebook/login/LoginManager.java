// Stand-in for the Facebook SDK's login: signs in the account of the system properties stub.facebook.email and stub.facebook.birthdate (yyyy-MM-dd).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The last registered callback hears the next login. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** With no email set the user cancels; else the account signs in. Answered on the main thread, as after Facebook's screen. */
    private void logIn() {
        FacebookCallback<LoginResult> target = callback;
        String email = System.getProperty("stub.facebook.email", "");
        String birthdate = System.getProperty("stub.facebook.birthdate", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (email.isEmpty()) {
                target.onCancel();
                return;
            }
            Map<String, String> payload = new HashMap<>();
            payload.put("email", email);
            if (!birthdate.isEmpty()) {
                payload.put("birthdate", birthdate);
            }
            AccessToken token = new AccessToken(base64("{\"alg\":\"none\"}") + "." + base64(new JSONObject(payload).toString()) + ".");
            AccessToken.setCurrentAccessToken(token);
            target.onSuccess(new LoginResult(token));
        });
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
