/*
 * Carries only the shared status and error details for this reply.
 */
package com.bellezo.rusumat.android.network.responses;

public class CreateFreeTransactionResponse extends BaseResponse {

  public CreateFreeTransactionResponse() {
  }
}
