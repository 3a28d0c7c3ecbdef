/*
 * Draws a track circle with an arc over it for progress/max, running clockwise from the top with
 * round caps. A fixed radius sets both the measured size and the drawn circle; radius 0 lets the
 * ring fill the smaller side minus half the stroke. Progress setters are synchronized and use
 * postInvalidate, while colour and size setters call invalidate.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a full ring in the normal colour with the done part drawn over it in the reach
 * colour, clockwise from the top. Progress runs from 0 to max (100).
 */
public class CircleProgressView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;
    private int max = 100;
    /**
     * Ring radius in px; 0 fits the ring into the view.
     */
    private int radius;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setColor(Color.parseColor("#33FFFFFF"));
        normalPaint.setStrokeWidth(2 * density);
        reachPaint.setStyle(Paint.Style.STROKE);
        reachPaint.setStrokeCap(Paint.Cap.ROUND);
        reachPaint.setColor(Color.parseColor("#FFC107"));
        reachPaint.setStrokeWidth(2 * density);
    }

    /**
     * Clamped to 0..max, so with max 100 a value of 150 is stored as 100.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setMax(int max) {
        // max is at least 1, which keeps the division in onDraw off zero; current progress is cut
        // down to the new max.
        this.max = Math.max(1, max);
        this.progress = Math.min(progress, this.max);
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public void setNormalBarSize(int px) {
        normalPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setReachBarSize(int px) {
        reachPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setNormalBarColor(int color) {
        normalPaint.setColor(color);
        invalidate();
    }

    public void setReachBarColor(int color) {
        reachPaint.setColor(color);
        invalidate();
    }

    public void setRadius(int px) {
        this.radius = px;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int stroke = (int) Math.ceil(Math.max(normalPaint.getStrokeWidth(), reachPaint.getStrokeWidth()));
        // With a radius, the view asks for the diameter plus one stroke, half on each side: radius
        // 20 and stroke 3 give 43 px. Without one it uses the suggested minimum.
        int wanted = radius > 0 ? radius * 2 + stroke : getSuggestedMinimumWidth();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(normalPaint.getStrokeWidth(), reachPaint.getStrokeWidth());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the ring inside the view: a 100×80 view with a 4 px
        // stroke gives r = 38.
        float r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
        if (r <= 0) {
            return;
        }
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, normalPaint);
        // Progress 25 of 100 gives a 90° sweep, a quarter turn from -90 at the top; zero progress
        // skips the arc.
        float sweep = 360f * progress / max;
        if (sweep > 0) {
            canvas.drawArc(arcBounds, -90, sweep, false, reachPaint);
        }
    }
}
