/*
 * Shared base for reply types, mapping the JSON "status" and "errorDetails" keys.
 */
package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

  @SerializedName("status")
  private Status status;

  @SerializedName("errorDetails")
  private String errorDetails;

  public Status getStatus() {
    return status;
  }

  /**
   * A missing or unrecognised status leaves the field null, which yields false here.
   */
  public boolean isSuccess() {
    return status == Status.SUCCESS;
  }

  public String getErrorDetails() {
    return errorDetails;
  }

  public enum Status {
    @SerializedName("success") SUCCESS, @SerializedName("failure") FAILURE
  }
}
