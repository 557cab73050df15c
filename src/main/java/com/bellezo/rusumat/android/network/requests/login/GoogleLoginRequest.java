/*
 * Creates the Google login body through create, which fixes the type to GOOGLE and stores the ID
 * token sent as id_token; the Firebase token goes to BaseAuthRequest.
 */
package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GoogleLoginRequest extends BaseAuthRequest{


    public static GoogleLoginRequest create(String idToken, String firebaseToken) {
        // The factory takes (idToken, firebaseToken), and the constructor takes (type, idToken,
        // firebaseToken).
        return new GoogleLoginRequest(LoginType.GOOGLE, idToken,firebaseToken);
    }

    @SerializedName("id_token")
    private String idToken;

    /**
     * Private, so create is the only way in and the type always equals GOOGLE.
     */
    private GoogleLoginRequest(LoginType type, String idToken, String firebaseToken) {
        super(type, firebaseToken);
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
