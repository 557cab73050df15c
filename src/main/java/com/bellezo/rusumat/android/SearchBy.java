/*
 * String keys naming the field a search is matched against.
 */
package com.bellezo.rusumat.android;

public interface SearchBy {
    String TITLE = "title";
    String AUTHOR = "author";
    String SUMMARY = "summary";
    String ARTIST = "artist";
    String PUBLISHER = "publisher";
    String TAGS = "tags";
}
