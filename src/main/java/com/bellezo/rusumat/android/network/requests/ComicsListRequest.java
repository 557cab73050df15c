/*
 * Query body for a comic list. The constructor passes the session to BaseRequest and stores
 * category, section, criteria, searchBy, an int offset and the language exactly as given.
 */
package com.bellezo.rusumat.android.network.requests;

@SuppressWarnings("unused")
public class ComicsListRequest extends BaseRequest {

    
    private String category;

    private String section;

    private String criteria;

    private String searchBy;

    /**
     * A primitive int cannot be null, so Gson always writes it, even as 0, while null String
     * filters are left out under Gson's default settings.
     */
    private int offset;

    private String language;

    public ComicsListRequest(String session, String category, String section, String criteria, String searchBy, int offset, String language) {
        super(session);
        this.category = category;
        this.section = section;
        this.criteria = criteria;
        this.searchBy = searchBy;
        this.offset = offset;
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public String getSection() {
        return section;
    }

    public String getCriteria() {
        return criteria;
    }

    public String getSearchBy() {
        return searchBy;
    }

    public int getOffset() {
        return offset;
    }

    public String getLanguage() {
        return language;
    }
}
