/*
 * Adds one message string, set only through the constructor, to the shared status fields.
 */
package com.bellezo.rusumat.android.network.responses;

public class CreateTransactionResponse extends BaseResponse {

  private String message;

  public CreateTransactionResponse(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
