/*
 * Model of one reader page: the image address as a string, an optional local Uri for the image,
 * and the list of panel coordinates, with value equality over all three fields.
 */
package com.bellezo.rusumat.android.reader.model;

import android.net.Uri;

import java.util.ArrayList;

public class Page implements ComicsView {
    private String imageURI;
    /**
     * The setter stores the given list itself, so later changes made by the caller show through
     * here.
     */
    private ArrayList<PanelCoord> panels;
    private Uri imageLocalURI;

    public String getImageURI() {
        return imageURI;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }

    public ArrayList<PanelCoord> getPanels() {
        return panels;
    }

    public void setPanels(ArrayList<PanelCoord> panels) {
        this.panels = panels;
    }

    public Uri getImageLocalURI() {
        return imageLocalURI;
    }

    public void setImageLocalURI(Uri imageLocalURI) {
        this.imageLocalURI = imageLocalURI;
    }


    /**
     * Two pages are equal when each field is equal or both are null; panels compare element by
     * element through ArrayList.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Page page = (Page) o;

        if (imageURI != null ? !imageURI.equals(page.imageURI) : page.imageURI != null)
            return false;
        if (imageLocalURI != null ? !imageLocalURI.equals(page.imageLocalURI) : page.imageLocalURI != null)
            return false;
        return panels != null ? panels.equals(page.panels) : page.panels == null;

    }

    /**
     * Combines the same three fields as equals, in the same order, with multiplier 31 and 0 for
     * null; a page with all fields null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = imageURI != null ? imageURI.hashCode() : 0;
        result = 31 * result + (imageLocalURI != null ? imageLocalURI.hashCode() : 0);
        result = 31 * result + (panels != null ? panels.hashCode() : 0);
        return result;
    }

}
