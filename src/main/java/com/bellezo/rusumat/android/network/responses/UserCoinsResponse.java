package com.bellezo.rusumat.android.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The user's invitation coins: the balance, the least that can be spent, the coins one invited
 * friend brings, and whether the balance can be spent now.
 */
public class UserCoinsResponse extends BaseResponse {

  @SerializedName("coins")
  private int coins;

  @SerializedName("minRate")
  private int minRate;

  @SerializedName("exchangeRate")
  private int exchangeRate;

  @SerializedName("available")
  private boolean available;

  public int getCoins() {
    return coins;
  }

  public int getMinRate() {
    return minRate;
  }

  public int getExchangeRate() {
    return exchangeRate;
  }

  public boolean isAvailable() {
    return available;
  }
}
