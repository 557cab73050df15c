// Stand-in for CircleProgressView (no registry serves it): draws its value as an arc on a ring, with the percentage.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, from the top clockwise, covers value / maxValue of the circle. With a block
 * count above one the ring is drawn as that many separate blocks.
 */
public class CircleProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;
    private float maxValue = 100f;
    private int blockCount = 1;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.argb(128, 0, 0, 0));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(Color.argb(96, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(Color.rgb(33, 150, 243));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(maxValue, value));
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = Math.max(1, blockCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float sweep = maxValue > 0 ? 360f * value / maxValue : 0;
        // A dark disc keeps the ring and the white percentage readable over any cover.
        canvas.drawOval(bounds, backgroundPaint);
        if (blockCount == 1) {
            canvas.drawArc(bounds, -90, 360, false, rimPaint);
            canvas.drawArc(bounds, -90, sweep, false, barPaint);
        } else {
            // Each block spans its share of the circle less a gap of a third of it.
            float block = 360f / blockCount;
            for (int i = 0; i < blockCount; i++) {
                float start = i * block;
                canvas.drawArc(bounds, start - 90, block * 2 / 3, false, start < sweep ? barPaint : rimPaint);
            }
        }
        String percent = Math.round(maxValue > 0 ? 100 * value / maxValue : 0) + "%";
        canvas.drawText(percent, bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
