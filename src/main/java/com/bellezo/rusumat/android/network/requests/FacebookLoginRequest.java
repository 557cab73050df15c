/*
 * Builds the Facebook login body through create, which fixes the type to FACEBOOK. The private
 * constructor hands the type and the Firebase token to BaseAuthRequest and keeps the access token,
 * sent as fb_access_token.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.requests.login.BaseAuthRequest;
import com.bellezo.rusumat.android.network.requests.login.LoginType;

@SuppressWarnings("unused")
public class FacebookLoginRequest extends BaseAuthRequest{


    public static FacebookLoginRequest create(String accessToken, String firebaseToken) {
        // The factory takes (accessToken, firebaseToken), while the constructor puts the type
        // first.
        return new FacebookLoginRequest(LoginType.FACEBOOK, accessToken,firebaseToken );
    }

    @SerializedName("fb_access_token")
    private String accessToken;

    /**
     * Private, so create is the only way to get an instance and the type cannot be set to anything
     * else.
     */
    private FacebookLoginRequest(LoginType type, String accessToken, String firebaseToken) {
        super(type, firebaseToken);
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
