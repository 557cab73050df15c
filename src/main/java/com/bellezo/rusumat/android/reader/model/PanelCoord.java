/*
 * Stores one panel's rectangle as four floats and lets it travel in a Parcel. writeToParcel writes
 * x, y, width and height in that order, and the private Parcel constructor reads them back in the
 * same order, so the two must change together.
 */
package com.bellezo.rusumat.android.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One panel of a page: its rectangle in percent of the page image's width and height.
 */
public class PanelCoord implements Parcelable {
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Leaves all four values at 0 until the setters fill them.
     */
    public PanelCoord() {
    }

    private PanelCoord(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 0 means the Parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    /**
     * Android finds this field by the name CREATOR and uses it to rebuild PanelCoord objects and
     * arrays from a Parcel.
     */
    public static final Creator<PanelCoord> CREATOR = new Creator<PanelCoord>() {
        @Override
        public PanelCoord createFromParcel(Parcel in) {
            return new PanelCoord(in);
        }

        @Override
        public PanelCoord[] newArray(int size) {
            return new PanelCoord[size];
        }
    };
}
