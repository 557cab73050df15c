// Stand-in for ProperRatingBar (no registry serves it): five stars drawn in a row, a tap sets the rating.
package io.techery.properratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the rating as filled stars out of five. A tap on a star sets the rating to that star's
 * number and reports it to the listener; setRating only changes what is shown.
 */
public class ProperRatingBar extends View {

    private static final int TICK_COUNT = 5;
    private static final int TICK_SIZE_DP = 24;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private int rating;
    private Listener listener;

    /**
     * Only passes attrs on to View, so layout attributes such as a tick count, default rating or
     * tick drawables are not read and there are always five drawn stars, unlike the library, which
     * takes these from its own layout attributes.
     */
    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(Color.rgb(255, 179, 0));
        emptyPaint.setColor(Color.rgb(189, 189, 189));
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(TICK_COUNT, rating));
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tick = Math.round(TICK_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                resolveSize(tick * TICK_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(tick + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tickWidth = getTickWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(tickWidth, height) * 0.45f;
        for (int i = 0; i < TICK_COUNT; i++) {
            float cx = getPaddingLeft() + tickWidth * (i + 0.5f);
            float cy = getPaddingTop() + height / 2;
            setStar(cx, cy, radius);
            canvas.drawPath(starPath, i < rating ? filledPaint : emptyPaint);
        }
    }

    /** Puts a five-pointed star centred on (cx, cy) into starPath. */
    private void setStar(float cx, float cy, float radius) {
        starPath.reset();
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI * point / 5 - Math.PI / 2;
            float r = point % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    private float getTickWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) TICK_COUNT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int tick = (int) ((event.getX() - getPaddingLeft()) / getTickWidth()) + 1;
            setRating(tick);
            if (listener != null) {
                listener.onRatingChanged(this);
            }
        }
        return true;
    }

    public interface Listener {
        void onRatingChanged(ProperRatingBar ratingBar);
    }
}
