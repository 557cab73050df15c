package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The user's invitation link, which carries his referral token.
 */
public class ReferralLinkResponse extends BaseResponse {

  @SerializedName("link")
  private String link;

  public String getLink() {
    return link;
  }
}
