/*
 * Returns a session string and an email from a password reset reply; either one is null when its
 * key is absent.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse extends BaseResponse {

  @SerializedName("session")
  private String session;

  @SerializedName("email")
  private String email;

  public ResetPasswordResponse() {
  }

  public String getSession() {
    return session;
  }

  public String getEmail() {
    return email;
  }
}
