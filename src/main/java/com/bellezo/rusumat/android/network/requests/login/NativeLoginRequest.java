package com.bellezo.rusumat.android.network.requests.login;

/**
 * Login body with credentials, typed NATIVE.
 */
@SuppressWarnings("unused")
public class NativeLoginRequest extends BaseAuthRequest{


    public static NativeLoginRequest create(String login, String password, String firebaseToken) {
        // The factory takes (login, password, firebaseToken), but the constructor expects
        // firebaseToken before login. Keep this reordering if you change either signature.
        return new NativeLoginRequest(LoginType.NATIVE, firebaseToken, login, password);
    }

    private String login;

    private String password;

    private NativeLoginRequest(LoginType type, String firebaseToken, String login, String password) {
        super(type, firebaseToken);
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
