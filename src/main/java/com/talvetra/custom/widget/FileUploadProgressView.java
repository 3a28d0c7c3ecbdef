/*
 * Draws a circular progress indicator: a full ring in one color with an arc in a second color laid
 * over it, starting at the top and sweeping clockwise. Colors and stroke width come from XML
 * attributes, and both paints share the same stroke width. setProgerss turns a 0–100 value into
 * the arc's sweep angle and requests a redraw.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bbsdk.custom.R;

public class FileUploadProgressView extends View {

    private static final String TAG = FileUploadProgressView.class.getSimpleName();

    private Paint ringPaint;
    private Paint swipePaint;
    /**
     * -90 degrees is twelve o'clock, because Android measures arc angles from three o'clock.
     */
    private float startAngle = -90;
    private float sweepAngle = 0;

    private float ringWidth;
    private int ringColor;
    private int swipeAreaColor;


    public FileUploadProgressView(Context context) {
        this(context, null);
    }

    public FileUploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileUploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FileUploadProgressView);
        ringWidth = ta.getDimension(R.styleable.FileUploadProgressView_progress_ring_width, 0f);
        ringColor = ta.getColor(R.styleable.FileUploadProgressView_progress_ring_color, 0xffffffff);
        swipeAreaColor = ta.getColor(R.styleable.FileUploadProgressView_progress_swipe_area_color, 0xffffffff);
        ta.recycle();

        initPaints();
    }


    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(ringWidth);

        swipePaint = new Paint();
        swipePaint.setAntiAlias(true);
        swipePaint.setStyle(Paint.Style.STROKE);
        swipePaint.setColor(swipeAreaColor);
        swipePaint.setStrokeWidth(ringWidth);

        // Starts with an empty arc; invalidate here only schedules a draw.
        setProgerss(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the path,
        // inside the view bounds; a 200 px view with a 10 px ring draws on a 180 px square.
        final float padding = ringWidth;
        RectF rect = new RectF(padding, padding, getMeasuredWidth() - padding, getMeasuredHeight() - padding);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        canvas.drawArc(rect, startAngle, sweepAngle, false, swipePaint);
        super.onDraw(canvas);
    }


    public void setProgerss(final int progress) {
        // Maps percent to degrees: 25 gives 90 and 100 gives a full 360; the value is not clamped,
        // so 150 would sweep 540.
        final float length = (float) (progress * 3.6);
        sweepAngle = length;

        invalidate();
    }

}
