/*
 * Carries only the shared status and error details for this reply.
 */
package com.bellezo.rusumat.android.network.responses;

public class FeedbackResponse extends BaseResponse {

  public FeedbackResponse() {
  }
}
