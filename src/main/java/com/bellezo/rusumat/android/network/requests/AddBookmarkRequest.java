/*
 * Request body for adding a bookmark: page, panel, text, an int isProgress value and a date
 * string. Gson writes bookmarkDate under date_time and the other fields under their own names by
 * default.
 */
package com.bellezo.rusumat.android.network.requests;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AddBookmarkRequest {

    private int page;

    private int panel;

    private String text;

    private int isProgress;

    /**
     * Passed through as given and never checked, so the caller must supply date text in the form
     * the server accepts.
     */
    @SerializedName("date_time")
    private String bookmarkDate;

    public AddBookmarkRequest(int page, int panel, String text, int isProgress, String bookmarkDate) {
        this.page = page;
        this.panel = panel;
        this.text = text;
        this.isProgress = isProgress;
        this.bookmarkDate = bookmarkDate;
    }

    public int getPage() {
        return page;
    }

    public int getPanel() {
        return panel;
    }

    public String getText() {
        return text;
    }

    public int getIsProgress() {
        return isProgress;
    }

    public String getBookmarkDate() {
        return bookmarkDate;
    }
}
