/*
 * Builds the native sign-up body from a login, a password, a birth date and a referral token.
 * create fixes the type to NATIVE, and the private constructor passes the type and the Firebase
 * token to BaseAuthRequest and keeps the other four. Every field has an explicit @SerializedName,
 * so renaming a Java field does not change the keys login, password, birthdate and referral_token.
 */
package com.bellezo.rusumat.android.network.requests.signUp;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.requests.login.BaseAuthRequest;
import com.bellezo.rusumat.android.network.requests.login.LoginType;

@SuppressWarnings("unused")
public class NativeSignUpRequest extends BaseAuthRequest{


    public static NativeSignUpRequest create(String login,
                                             String password,
                                             String birthDate,
                                             String firebaseToken,
                                             String referralToken) {
        // Forwarded in the factory's order, with firebaseToken after birthDate. NativeLoginRequest
        // instead takes firebaseToken before login.
        return new NativeSignUpRequest(LoginType.NATIVE, login, password, birthDate, firebaseToken, referralToken);
    }

    @SerializedName("login")
    private String login;

    /**
     * Held and serialized as plain text with no hashing or checks here, so the body carries
     * exactly what the caller passed.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("birthdate")
    private String birthDate;

    @SerializedName("referral_token")
    private String referralToken;

    /**
     * Private, so create is the only way in and the type is always NATIVE.
     */
    private NativeSignUpRequest(LoginType type,
                                String login,
                                String password,
                                String birthDate,
                                String firebaseToken,
                                String referralToken) {
        super(type, firebaseToken);
        this.login = login;
        this.password = password;
        this.birthDate = birthDate;
        this.referralToken = referralToken;
    }

    public String getReferralToken() {
        return referralToken;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
