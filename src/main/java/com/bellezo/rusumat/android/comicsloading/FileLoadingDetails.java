/*
 * Mutable snapshot of one download's progress: comic id, bytes written so far and a whole-number
 * percentage. The downloader reuses and mutates a single instance.
 */
package com.bellezo.rusumat.android.comicsloading;

public class FileLoadingDetails {
    private int comicsId;
    private long loadedSize;
    private double progress;

    public FileLoadingDetails() {
    }

    /**
     * Leaves comicsId at 0.
     */
    public FileLoadingDetails(long loadedSize, double progress) {
        this.loadedSize = loadedSize;
        this.progress = progress;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getComicsId() {
        return comicsId;
    }

    public void setComicsId(int comicsId) {
        this.comicsId = comicsId;
    }

    public double getProgress() {
        return progress;
    }

}
