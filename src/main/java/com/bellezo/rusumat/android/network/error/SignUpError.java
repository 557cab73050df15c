/*
 * Describes a failed sign-up response as a result code, a message and the names of rejected
 * parameters, with result_code and incorrect_params mapped to the Java fields by Gson annotations.
 */
package com.bellezo.rusumat.android.network.error;

import com.google.gson.annotations.SerializedName;
import com.bellezo.rusumat.android.network.responses.BaseResponse;

@SuppressWarnings("unused")
public class SignUpError extends BaseResponse {

    @SerializedName("result_code")
    private String resultCode;

    private String message;

    /**
     * Null if the JSON has no incorrect_params key or null was passed in; getIncorrectParams
     * returns this array itself, not a copy.
     */
    @SerializedName("incorrect_params")
    private String[] incorrectParams;

    
    public SignUpError(String resultCode, String message, String[] incorrectParams) {
        this.resultCode = resultCode;
        this.message = message;
        this.incorrectParams = incorrectParams;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String[] getIncorrectParams() {
        return incorrectParams;
    }
}
