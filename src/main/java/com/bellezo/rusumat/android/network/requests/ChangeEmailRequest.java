/*
 * Request body carrying only the new email address, written under the JSON key email.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ChangeEmailRequest {

    @SerializedName("email")
    private String email;

    public ChangeEmailRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
