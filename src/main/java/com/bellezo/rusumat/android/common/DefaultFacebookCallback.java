/*
 * Adapts a Facebook login result to the smaller SimpleFacebookCallback. A login with denied
 * permissions is reported and then logged out. Otherwise a Graph request for the user's email and
 * age range runs asynchronously, and its response becomes an auth token, an email and a birth
 * date. Cancel and error do nothing, so the caller hears nothing in those cases.
 */
package com.bellezo.rusumat.android.common;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bellezo.rusumat.android.utils.DateTimeUtils;
import com.bellezo.rusumat.android.utils.JsonUtils;

import org.json.JSONObject;

public class DefaultFacebookCallback implements FacebookCallback<LoginResult> {
    private final static String TAG = DefaultFacebookCallback.class.getSimpleName();
    private SimpleFacebookCallback callback;

    public DefaultFacebookCallback(SimpleFacebookCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A single permission denied in this login counts as failure, and logging out leaves no
        // session from it.
        if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
            callback.onPermissionDenied();
            LoginManager.getInstance().logOut();
        } else {
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(), (object, response) -> {
                        JSONObject jsonObject = response.getJSONObject();
                        String minAgeRange = null;
                        String maxAgeRange = null;
                        try {
                            // A missing or malformed age_range is caught and logged, which leaves
                            // both bounds null.
                            JSONObject jsonObjectAgeRange = (JSONObject) jsonObject.get("age_range");
                            minAgeRange = jsonObjectAgeRange.getString("min");
                            maxAgeRange = jsonObjectAgeRange.getString("max");
                        } catch (Exception e) {
                            Log.d(TAG, "error in parsing age_range = " + e.getMessage());
                        }
                        String email = JsonUtils.getOrNull(jsonObject, "email");
                        Log.d(TAG, "logging the age_range min = " + minAgeRange);
                        Log.d(TAG, "logging the age_range max = " + maxAgeRange);
                        String birthDate = null;
                        // The upper bound is preferred; the lower one is used only when the upper
                        // one is absent.
                        if (maxAgeRange != null) {
                            birthDate = DateTimeUtils.getBirthDateFromAgeRange(maxAgeRange);
                        } else if (minAgeRange != null) {
                            birthDate = DateTimeUtils.getBirthDateFromAgeRange(minAgeRange);
                        }
                        // The token comes from the current global access token, not from
                        // loginResult.
                        final String authToken = AccessToken.getCurrentAccessToken().getToken();
                        // Unless both email and birth date are present, the callback is never
                        // called, so the caller learns of neither success nor failure.
                        if (email != null && birthDate != null) {

                            callback.onSuccess(authToken, email, birthDate);

                        }
                    });
            Bundle parameters = new Bundle();
            // Limits the response to the two fields read above.
            parameters.putString("fields", "email, age_range");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }

    public interface SimpleFacebookCallback {
        void onSuccess(String authToken, String email, String birthDate);

        void onPermissionDenied();
    }
}
