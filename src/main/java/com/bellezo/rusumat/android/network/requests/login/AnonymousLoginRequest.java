package com.bellezo.rusumat.android.network.requests.login;

/**
 * Anonymous login body. It carries only the push token, and its type is always ANONYMOUS.
 */
@SuppressWarnings("unused")
public class AnonymousLoginRequest extends BaseAuthRequest{


    public static AnonymousLoginRequest create(String firebaseToken) {
        return new AnonymousLoginRequest(LoginType.ANONYMOUS, firebaseToken);
    }

    private AnonymousLoginRequest(LoginType type, String firebaseToken) {
        super(type, firebaseToken);
    }
}
