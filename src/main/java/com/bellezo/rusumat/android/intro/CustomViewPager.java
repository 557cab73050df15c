package com.bellezo.rusumat.android.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that hands every touch to a gesture detector and does not swipe by itself, so the
 * detector's listener alone turns the pages.
 */
public class CustomViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    // Consumes the touch so the rest of the gesture keeps coming to dispatchTouchEvent.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
