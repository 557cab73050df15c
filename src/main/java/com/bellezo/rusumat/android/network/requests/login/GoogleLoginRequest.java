package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

/**
 * Google login body. The type is always GOOGLE.
 */
@SuppressWarnings("unused")
public class GoogleLoginRequest extends BaseAuthRequest{


    public static GoogleLoginRequest create(String idToken, String session) {
        // The factory takes (idToken, session), and the constructor takes (type, idToken,
        // session).
        return new GoogleLoginRequest(LoginType.GOOGLE, idToken,session);
    }

    @SerializedName("id_token")
    private String idToken;

    private GoogleLoginRequest(LoginType type, String idToken, String session) {
        super(type, session);
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
