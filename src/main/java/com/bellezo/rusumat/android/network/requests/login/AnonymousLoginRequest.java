package com.bellezo.rusumat.android.network.requests.login;

/**
 * Anonymous login body. It carries only the session, and its type is always ANONYMOUS.
 */
@SuppressWarnings("unused")
public class AnonymousLoginRequest extends BaseAuthRequest{


    public static AnonymousLoginRequest create(String session) {
        return new AnonymousLoginRequest(LoginType.ANONYMOUS, session);
    }

    private AnonymousLoginRequest(LoginType type, String session) {
        super(type, session);
    }
}
