/*
 * Bundles a reset token, a new password and a Firebase token into one outgoing body. It does not
 * extend the response base, so it has no status fields.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class SetNewPasswordRequest {

  private String token;

  private String password;

  /**
   * Only this field carries a key override, "firebase_token".
   */
  @SerializedName("firebase_token")
  private String firebaseToken;

  public SetNewPasswordRequest(String token, String pass, String firebaseToken) {
    this.token = token;
    this.password = pass;
    this.firebaseToken = firebaseToken;
  }

  public String getToken() {
    return token;
  }

  public String getPassword() {
    return password;
  }

  public String getFirebaseToken() {
    return firebaseToken;
  }

}
