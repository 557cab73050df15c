/*
 * Enumerates the login kinds; Gson writes each constant as its lowercase @SerializedName value,
 * for example GOOGLE as "google", not its Java name.
 */
package com.bellezo.rusumat.android.network.requests.login;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public enum LoginType {

    @SerializedName("native")
    NATIVE,

    @SerializedName("anonymous")
    ANONYMOUS,

    @SerializedName("google")
    GOOGLE,

    @SerializedName("refresh")
    REFRESH,

    @SerializedName("facebook")
    FACEBOOK
}
