/*
 * Requests one comic's details: the session from BaseRequest plus comicsId, serialized under the
 * key comicId.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ComicsDetailsRequest extends BaseRequest {

    
    @SerializedName("comicId")
    private Integer comicsId;

    public ComicsDetailsRequest(String session, Integer comicsId) {
        super(session);
        this.comicsId = comicsId;
    }

}
