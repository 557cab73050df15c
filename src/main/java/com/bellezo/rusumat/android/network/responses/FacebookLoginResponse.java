/*
 * Decodes a social sign-in reply into a session string plus account details: analytics id,
 * registration and birth dates, email verification state and days, and first-login and
 * data-complete flags. Every field is read by its JSON key; a missing boolean key reads as false
 * and a missing day count as zero.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class FacebookLoginResponse extends BaseResponse {

  @SerializedName("session_token")
  private String session;

  @SerializedName("user_analytics_id")
  private String analyticsId;

  @SerializedName("registration_date")
  private String registrationDate;

  @SerializedName("birthdate")
  private String birthDate;

  @SerializedName("email_verification_days")
  private int emailVerificationDays;

  /**
   * Reads the "registration_data_complete" key, so isShouldProvideData returns true when the JSON
   * reports that the registration data is complete.
   */
  @SerializedName("registration_data_complete")
  private boolean shouldProvideData;

  @SerializedName("first_login")
  private boolean isFirstFacebookLogin;

  @SerializedName("email_verification_state")
  private boolean emailVerificationState;

  public FacebookLoginResponse() {
  }

  public String getSession() {
    return session;
  }

  /**
   * Replaces the decoded token, letting a caller overwrite the session after parsing.
   */
  public void setSession(String token) {
    session = token;
  }

  public boolean isShouldProvideData() {
    return shouldProvideData;
  }

  public String getAnalyticsId() {
    return analyticsId;
  }

  public String getRegistrationDate() {
    return registrationDate;
  }

  public boolean isFirstFacebookLogin() {
    return isFirstFacebookLogin;
  }

  public boolean isEmailVerificationState() {
    return emailVerificationState;
  }

  public int getEmailVerificationDays() {
    return emailVerificationDays;
  }

  public String getBirthDate() {
    return birthDate;
  }
}
