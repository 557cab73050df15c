package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

/**
 * Parent of the login and sign-up bodies: the login type and the device's push token, which every
 * subclass hands in as its firebaseToken argument.
 */
@SuppressWarnings("unused")
public class BaseAuthRequest {

    private LoginType type;

    @SerializedName("firebase_token")
    private String firebaseToken;

    public BaseAuthRequest(LoginType type, String firebaseToken) {
        this.type = type;
        this.firebaseToken = firebaseToken;
    }
}
