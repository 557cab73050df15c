/*
 * Adds one link string, set only through the constructor, to the shared status fields.
 */
package com.bellezo.rusumat.android.network.responses;

public class FortumoBuyLinkResponse extends BaseResponse {

  private String link;

  public FortumoBuyLinkResponse(String link) {
    this.link = link;
  }

  public String getLink() {
    return link;
  }
}
