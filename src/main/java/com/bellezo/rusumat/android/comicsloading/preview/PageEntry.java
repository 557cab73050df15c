package com.bellezo.rusumat.android.comicsloading.preview;

/**
 * One page of a preview's settings.xml: its id and the path of its image inside the archive.
 */
public class PageEntry {
    private int id;
    private String source;

    public PageEntry(int id, String source) {
        this.id = id;
        this.source = source;
    }

    /**
     * The image's path as the archive names it, relative to the preview's folder.
     */
    public String getPath() {
        return source;
    }
}
