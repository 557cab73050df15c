/*
 * Reports whether a password restore token is valid, read from the JSON "isValid" key; a missing
 * key reads as false.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class ValidateRestorePasswordTokenResponse extends BaseResponse {

  @SerializedName("isValid")
  private boolean isValid;

  public ValidateRestorePasswordTokenResponse() {
  }

  public boolean isValid() {
    return isValid;
  }

  public void setValid(boolean valid) {
    isValid = valid;
  }
}
