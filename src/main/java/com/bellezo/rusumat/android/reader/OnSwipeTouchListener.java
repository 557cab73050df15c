/*
 * Turns raw touches on a view into tap, double-tap and horizontal swipe callbacks that subclasses
 * override. Swipes are reported only while panel mode is on and zooming is off, and both are set
 * from outside.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private boolean isZooming;
    private boolean isPanels;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public boolean isZooming() {
        return isZooming;
    }

    public void setIsZooming(boolean isZooming) {
        this.isZooming = isZooming;
    }

    public void setIsPanels(boolean isPanels) {
        this.isPanels = isPanels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false after feeding the detector, so the view still gets the touch for its own
        // handling, such as zooming or scrolling.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true here lets `GestureDetector` keep tracking the rest of the gesture, so
         * flings and taps can be detected.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onDoubleTaped(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (!isZooming && isPanels) {
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }

                } else {
                    result = super.onFling(e1, e2, velocityX, velocityY);
                }
            }

            return result;
        }
    }

    /**
     * By default it consumes the double tap without doing anything. Subclasses return their own
     * result.
     */
    public boolean onDoubleTaped(MotionEvent e) {
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSingleTap() {
    }

}
