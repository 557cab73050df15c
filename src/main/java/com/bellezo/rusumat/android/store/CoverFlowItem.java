/*
 * Holds an image URL string for one cover flow entry.
 */
package com.bellezo.rusumat.android.store;

public class CoverFlowItem{

    public String imageURL;
    public CoverFlowItem(String imageURL) {
        this.imageURL = imageURL;
    }

}
