/*
 * Carries the single message text of a failed forgot-password response; the constructor sets it
 * and getMessage returns it unchanged.
 */
package com.bellezo.rusumat.android.network.error;

import com.bellezo.rusumat.android.network.responses.BaseResponse;

@SuppressWarnings("unused")
public class ForgotPasswordError extends BaseResponse {
    

    private String message;

    public ForgotPasswordError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
