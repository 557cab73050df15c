// Stand-in for MultiViewPager (no registry serves it): a ViewPager that shows its neighbouring pages beside the current one.
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The current page takes the middle third of the pager; the previous and next pages show in the
 * side thirds, which are padding drawn over because clipping to the padding is off.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec) / 3;
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
