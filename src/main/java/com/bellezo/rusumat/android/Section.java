/*
 * String identifiers for content sections such as new, featured and the top lists.
 */
package com.bellezo.rusumat.android;

public interface Section {
    String NEW = "new";
    String FEATURED = "featured";
    String TOP_FREE = "topfree";
    String TOP_PAID = "toppaid";
    String CATALOGUE = "catalogue";
}
