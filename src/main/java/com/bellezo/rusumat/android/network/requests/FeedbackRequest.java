package com.bellezo.rusumat.android.network.requests;

/**
 * Body holding only the text the user wrote, sent as the key "feedback".
 */
@SuppressWarnings("unused")
public class FeedbackRequest {

    private String feedback;

    public FeedbackRequest(String feedback) {
        this.feedback = feedback;
    }
}
