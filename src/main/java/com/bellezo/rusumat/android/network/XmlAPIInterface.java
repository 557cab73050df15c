/*
 * Fetches the policy path with one Retrofit GET, returning the body as a String.
 */
package com.bellezo.rusumat.android.network;

import retrofit2.http.GET;

import rx.Single;

public interface XmlAPIInterface {

    @GET("policy")
    Single<String> getAppTermsAndPolicy();

}
