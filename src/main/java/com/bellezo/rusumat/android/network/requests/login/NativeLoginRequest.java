package com.bellezo.rusumat.android.network.requests.login;

/**
 * Login body with credentials, typed NATIVE.
 */
@SuppressWarnings("unused")
public class NativeLoginRequest extends BaseAuthRequest{


    public static NativeLoginRequest create(String login, String password, String session) {
        // The factory takes (login, password, session), but the constructor expects session before
        // login. Keep this reordering if you change either signature.
        return new NativeLoginRequest(LoginType.NATIVE, session, login, password);
    }

    private String login;

    private String password;

    private NativeLoginRequest(LoginType type, String session, String login, String password) {
        super(type, session);
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
