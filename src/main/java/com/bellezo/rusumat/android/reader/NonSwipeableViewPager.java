/*
 * A `ViewPager` that lets a zoomable page image hold on to horizontal drags. When the image
 * reports that outer scrolling is blocked, the pager treats it as a child that can scroll. It then
 * does not turn a drag into a page change. Touch events are logged and otherwise handled the usual
 * way.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    private ScrollerCustomDuration mScroller = null;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * `ViewPager` calls this to ask whether a child can scroll by `dx`. A true answer stops it
     * from taking the drag as a page swipe. For a `CustomSubsamplingScaleImageView` the answer is
     * its block flag alone, whatever the direction.
     */
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof CustomSubsamplingScaleImageView) {
            return ((CustomSubsamplingScaleImageView) view).isBlockOuterScrolling();
        }

        return super.canScroll(view, checkV, dx, x, y);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("Pager", "onInterceptTouchEvent " + ev);

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("Pager", "onTouchEvent " + ev);

        return super.onTouchEvent(ev);
    }


    /**
     * Scales the length of every scroll animation by a factor. The default of 1 keeps the normal
     * duration.
     */
    public class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        public ScrollerCustomDuration(Context context) {
            super(context);
        }

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * Set the factor by which the duration will change
         */
        public void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The scaled duration is truncated to an int. A factor of 2 turns 250 ms into 500 ms,
            // and a factor of 0.5 turns 333 ms into 166 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }


    }


}
