/*
 * Holds one comic's preview: its id, the pages read from its settings file and its reading
 * direction. PreviewManager builds it after parsing, and it is read back through plain getters and
 * setters.
 */
package com.bellezo.rusumat.android.comicsloading.preview;

import java.util.List;

public class BookEntry {
    private int id;
    private List<PageEntry> pages;
    /**
     * True when the book element's direction attribute is "rtl", ignoring case.
     */
    private boolean direction;

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public BookEntry(int id, List<PageEntry> pages, boolean direction) {
        this.id = id;
        this.pages = pages;
        this.direction = direction;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPages(List<PageEntry> pages) {
        this.pages = pages;
    }

    public int getId() {
        return id;
    }

    public List<PageEntry> getPages() {
        return pages;
    }
}
