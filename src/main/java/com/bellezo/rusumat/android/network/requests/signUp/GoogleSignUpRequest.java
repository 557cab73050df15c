/*
 * Builds the Google sign-up body. create fixes the type to GOOGLE, and the private constructor
 * passes the Firebase token to BaseAuthRequest and keeps the ID token, birth date and referral
 * token. Gson writes these as id_token, birthdate and referral_token. There is no email field,
 * unlike FacebookSignUpRequest.
 */
package com.bellezo.rusumat.android.network.requests.signUp;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.requests.login.BaseAuthRequest;
import com.bellezo.rusumat.android.network.requests.login.LoginType;

@SuppressWarnings("unused")
public class GoogleSignUpRequest extends BaseAuthRequest{


    public static GoogleSignUpRequest create(String idToken,
                                             String birthDate,
                                             String firebaseToken,
                                             String referralToken) {
        // The factory order is (idToken, birthDate, firebaseToken, referralToken), but the
        // constructor takes firebaseToken before idToken. All are Strings, so a misordered call
        // still compiles.
        return new GoogleSignUpRequest(LoginType.GOOGLE, firebaseToken, idToken, birthDate, referralToken );
    }

    @SerializedName("id_token")
    private String idToken;

    @SerializedName("birthdate")
    private String birthDate;

    /**
     * Passed through as given; under Gson defaults a null referral token is left out of the JSON
     * rather than sent empty.
     */
    @SerializedName("referral_token")
    private String referralToken;

    /**
     * Private, so every instance comes from create and carries the type GOOGLE.
     */
    private GoogleSignUpRequest(LoginType type,
                                String firebaseToken,
                                String idToken,
                                String birthDate,
                                String referralToken) {
        super(type, firebaseToken);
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
