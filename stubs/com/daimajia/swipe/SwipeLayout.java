// Stand-in for AndroidSwipeLayout's SwipeLayout (no registry serves it): a horizontal swipe reveals the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child is the bottom view, laid at the end edge; the last child is the surface, drawn
 * over it. Dragging the surface to the left uncovers the bottom view; on release the layout opens
 * fully when more than half of the bottom view shows, or closes.
 */
public class SwipeLayout extends FrameLayout {

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragStartOffset;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeAllSwipeListener() {
        swipeListeners.clear();
    }

    /**
     * Jumps straight to the open place; the library's open() slides the surface there smoothly.
     */
    public void open() {
        settle(true);
    }

    /**
     * Jumps straight to the closed place, where the library's close() slides there smoothly.
     */
    public void close() {
        settle(false);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottomView = getBottomView();
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int end = right - left - getPaddingRight();
            bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
        }
        // A drag keeps its place; otherwise the surface stands where the open state puts it.
        if (!dragging && getChildCount() > 0) {
            settle(open);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // Only a leftward drag is followed, clamped between minus the bottom view's
                    // width and zero; the library's other drag edges and show modes are not here.
                    float offset = Math.max(-getDragDistance(), Math.min(0, dragStartOffset + ev.getX() - downX));
                    View surface = getSurfaceView();
                    surface.setTranslationX(offset);
                    if (getBottomView() != null) {
                        getBottomView().setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
                    }
                    for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                        listener.onUpdate(this, (int) offset, surface.getTop());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                        listener.onHandRelease(this, xvel, velocityTracker.getYVelocity());
                    }
                    // Only the released position decides, as more than half open; the velocity is
                    // just reported, whereas the library also lets a fast fling open or close the
                    // layout.
                    settle(getSurfaceView().getTranslationX() < -getDragDistance() / 2f);
                }
                stopTracking();
                return true;
            default:
                return true;
        }
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void startDrag() {
        dragging = true;
        dragStartOffset = getSurfaceView().getTranslationX();
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (open) {
                listener.onStartClose(this);
            } else {
                listener.onStartOpen(this);
            }
        }
    }

    private void stopTracking() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Moves the surface to the open or closed place, reporting the change when the state changes. */
    private void settle(boolean toOpen) {
        if (getChildCount() == 0) {
            return;
        }
        getSurfaceView().setTranslationX(toOpen ? -getDragDistance() : 0);
        if (getBottomView() != null) {
            getBottomView().setVisibility(toOpen ? VISIBLE : INVISIBLE);
        }
        if (toOpen == open) {
            return;
        }
        open = toOpen;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (toOpen) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }
}
