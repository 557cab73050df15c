package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

/**
 * Token refresh body, typed REFRESH.
 */
@SuppressWarnings("unused")
public class RefreshTokenRequest extends BaseAuthRequest{


    /**
     * Note that session comes first here, unlike the other login factories.
     */
    public static RefreshTokenRequest create(@SuppressWarnings("SameParameterValue") String session, String token) {
        return new RefreshTokenRequest(LoginType.REFRESH, session, token);
    }

    @SerializedName("jwt_token")
    private String token;

    private RefreshTokenRequest(LoginType type, String session, String token) {
        super(type, session);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
