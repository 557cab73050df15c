package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The comic's average rating and number of votes after the user's vote.
 */
public class AddRatingResponse extends BaseResponse {

  @SerializedName("rating")
  private double rating;

  @SerializedName("votes")
  private int votes;

  public double getRating() {
    return rating;
  }

  public int getVotes() {
    return votes;
  }
}
