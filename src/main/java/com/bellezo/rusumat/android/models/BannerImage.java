package com.bellezo.rusumat.android.models;

/**
 * One store banner as the banners response lists it: the image URL and the id of the comics it
 * opens.
 */
public class BannerImage {

    private Integer id;

    private String image;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
