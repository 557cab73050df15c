/*
 * Builds the Facebook sign-up body. create fixes the type to FACEBOOK and forwards the access
 * token, email, birth date and referral token into the private constructor. The constructor passes
 * the type and the Firebase token to BaseAuthRequest and stores the rest. Gson writes the access
 * token as fb_access_token and the referral token as referral_token, while email and birthdate
 * keep their field names under default naming.
 */
package com.bellezo.rusumat.android.network.requests.signUp;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.requests.login.BaseAuthRequest;
import com.bellezo.rusumat.android.network.requests.login.LoginType;

@SuppressWarnings("unused")
public class FacebookSignUpRequest extends BaseAuthRequest{


    public static FacebookSignUpRequest create(String accessToken, String email, String birthDate, String firebaseToken, String referralToken) {
        // Arguments are forwarded in the order they are declared. The constructor puts
        // firebaseToken fifth, after birthDate.
        return new FacebookSignUpRequest(LoginType.FACEBOOK, accessToken, email, birthDate, firebaseToken, referralToken);
    }

    @SerializedName("fb_access_token")
    private String accessToken;

    private String email;

    private String birthdate;

    @SerializedName("referral_token")
    private String referralToken;

    private FacebookSignUpRequest(LoginType type,
                                  String accessToken,
                                  String email,
                                  String birthDate,
                                  String firebaseToken,
                                  String referralToken) {
        super(type, firebaseToken);
        this.accessToken = accessToken;
        this.email = email;
        this.birthdate = birthDate;
        this.referralToken = referralToken;
    }

    public String getReferralToken() {
        return referralToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthdate() {
        return birthdate;
    }
}
