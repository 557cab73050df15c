/*
 * Asks for a book file by session plus comic id, sent under the key comicId.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BookFileRequest extends BaseRequest {

    // Boxed, so it may be null, and Gson skips null fields unless serializeNulls is enabled.
    @SerializedName("comicId")
    Integer comicsId;

    public BookFileRequest(String session, Integer comicsId) {
        super(session);
        this.comicsId = comicsId;
    }

}
