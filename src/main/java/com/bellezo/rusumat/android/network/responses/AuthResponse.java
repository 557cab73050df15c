/*
 * Holds a login reply decoded by Gson: the session string comes from the JSON "token" key, and the
 * remaining getters read from the nested user object, so they throw NullPointerException when the
 * reply has no "user" entry.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class AuthResponse extends BaseResponse {

  @SerializedName("token")
  private String session;

  @SerializedName("user")
  private LoginUser user;

  @SerializedName("result_code")
  private String resultCode;

  public String getSession() {
    return session;
  }

  public boolean isEmailVerified() {
    return user.isEmailValidated();
  }

  public LoginUser getUser() {
    return user;
  }

  /**
   * Turns the numeric user id into text, so id 42 becomes "42".
   */
  public String getAnalyticsId() {
    return String.valueOf(user.getId());
  }

  public String getRegistrationDate() {
    return user.getRegistrationDate();
  }

  public int getEmailVerificationDays() {
    return user.getEmailVerificationDays();
  }

  public String getBirthDate() {
    return user.getBirthDate();
  }
}
