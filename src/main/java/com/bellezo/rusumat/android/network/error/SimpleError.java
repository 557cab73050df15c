/*
 * Generic error body with a message and a result_code, which callers can compare against constants
 * such as USER_NOT_EXIST.
 */
package com.bellezo.rusumat.android.network.error;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.responses.BaseResponse;

@SuppressWarnings("unused")
public class SimpleError extends BaseResponse {

    /**
     * Compare with getResultCode() using equals, since the code arrives as a String.
     */
    public static final String USER_NOT_EXIST = "auth_no_user";

    private String message;

    @SerializedName("result_code")
    private String resultCode;

    public SimpleError(String message, String resultCode) {
        this.message = message;
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getResultCode() {
        return resultCode;
    }
}
