/*
 * Uses the same filters as ComicsListRequest minus section: session, category, criteria, searchBy,
 * offset and language, all stored as given.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MyComicsRequest extends BaseRequest {

    String category;

    String criteria;

    String searchBy;

    // An int, so it is always present in the JSON, 0 included.
    int offset;

    String language;

    public MyComicsRequest(String session, String category, String criteria, String searchBy, int offset, String language) {
        super(session);
        this.category = category;
        this.criteria = criteria;
        this.searchBy = searchBy;
        this.offset = offset;
        this.language = language;
    }

}
