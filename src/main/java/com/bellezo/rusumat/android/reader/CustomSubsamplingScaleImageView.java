package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * The page image view: the served SubsamplingScaleImageView plus what the reader needs on top of
 * it: the scale at which the whole page fits, the image's current matrix, a reset for a new view
 * size, and a flag that keeps the page pager from scrolling while the image takes the swipes.
 */
public class CustomSubsamplingScaleImageView extends SubsamplingScaleImageView {
    private boolean isBlockOuterScrolling;
    private boolean isResetPending;

    public CustomSubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBlockOuterScrolling() {
        return isBlockOuterScrolling;
    }

    public void setBlockOuterScrolling(boolean isBlockOuterScrolling) {
        this.isBlockOuterScrolling = isBlockOuterScrolling;
    }

    /**
     * The scale at which the whole image fits the view, the scale a page starts at.
     */
    public float getStartScale() {
        return getMinScale();
    }

    /**
     * Source-to-view matrix of the image as drawn now: its scale, then its offset in the view.
     */
    public Matrix getCurrentMatrix() {
        Matrix matrix = new Matrix();
        matrix.setScale(getScale(), getScale());
        PointF origin = sourceToViewCoord(0, 0);
        if (origin != null) {
            matrix.postTranslate(origin.x, origin.y);
        }
        return matrix;
    }

    /**
     * Fits the whole image to the view again once the view has its new size.
     */
    public void reset() {
        isResetPending = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isResetPending) {
            isResetPending = false;
            resetScaleAndCenter();
        }
    }

    /**
     * The library's listener; the reader takes no notice of a released preview.
     */
    public interface OnImageEventListener extends SubsamplingScaleImageView.OnImageEventListener {
        @Override
        default void onPreviewReleased() {
        }
    }
}
