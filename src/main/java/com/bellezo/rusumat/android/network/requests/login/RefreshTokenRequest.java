/*
 * Builds the token-refresh login body: create fixes the type to REFRESH, passes the Firebase token
 * to BaseAuthRequest and keeps the JWT, sent as jwt_token.
 */
package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RefreshTokenRequest extends BaseAuthRequest{


    /**
     * Note that firebaseToken comes first here, unlike the other login factories.
     */
    public static RefreshTokenRequest create(@SuppressWarnings("SameParameterValue") String firebaseToken, String token) {
        return new RefreshTokenRequest(LoginType.REFRESH, firebaseToken, token);
    }

    /**
     * Holds the token passed to create; getToken returns it, and Gson's defaults leave a null
     * value out of the JSON.
     */
    @SerializedName("jwt_token")
    private String token;

    private RefreshTokenRequest(LoginType type, String firebaseToken, String token) {
        super(type, firebaseToken);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
