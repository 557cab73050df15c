/*
 * Request body for editing a bookmark's text, page and panel; bookPage goes out under the JSON key
 * page.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EditBookmarkRequest {

    
    /**
     * The key comes from the annotation, so renaming this field leaves the JSON unchanged.
     */
    @SerializedName("page")
    private int bookPage;

    private String text;

    private int panel;

    public EditBookmarkRequest(int bookPage, String text, int panel) {
        this.bookPage = bookPage;
        this.text = text;
        this.panel = panel;
    }

    public int getBookPage() {
        return bookPage;
    }

    public String getText() {
        return text;
    }

    public int getPanel() {
        return panel;
    }
}
