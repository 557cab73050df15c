package com.bellezo.rusumat.android.network.requests.signUp;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.requests.login.BaseAuthRequest;
import com.bellezo.rusumat.android.network.requests.login.LoginType;

/**
 * Google sign-up body, typed GOOGLE. It has no email field, unlike FacebookSignUpRequest.
 */
@SuppressWarnings("unused")
public class GoogleSignUpRequest extends BaseAuthRequest{


    public static GoogleSignUpRequest create(String idToken,
                                             String birthDate,
                                             String session,
                                             String referralToken) {
        // The factory order is (idToken, birthDate, session, referralToken), but the constructor
        // takes session before idToken. All are Strings, so a misordered call still compiles.
        return new GoogleSignUpRequest(LoginType.GOOGLE, session, idToken, birthDate, referralToken );
    }

    @SerializedName("id_token")
    private String idToken;

    @SerializedName("birthdate")
    private String birthDate;

    @SerializedName("referral_token")
    private String referralToken;

    private GoogleSignUpRequest(LoginType type,
                                String session,
                                String idToken,
                                String birthDate,
                                String referralToken) {
        super(type, session);
        this.idToken = idToken;
        this.birthDate = birthDate;
        this.referralToken = referralToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getReferralToken() {
        return referralToken;
    }
}
