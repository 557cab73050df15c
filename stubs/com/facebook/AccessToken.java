// Stand-in for the Facebook SDK's access token: an unsigned JWT-style string whose payload names the account.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
