/*
 * Draws a horizontal bar whose filled width follows a 0–100 progress value, painted with a
 * left-to-right gradient between two colours. The gradient spans the view's current width, so it
 * is rebuilt both when the colours change and when the size changes. Reaching 100 sets the view
 * GONE, and any lower value makes it visible again.
 */
package com.talvetra.base.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin loading bar over a web page: filled to the progress with a gradient of the two colours,
 * gone at 100.
 */
public class WebProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor = 0xFF2E7D32;
    private int endColor = 0xFF2E7D32;
    private int progress;

    public WebProgress(Context context) {
        super(context);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateShader();
        invalidate();
    }

    /**
     * Shows the bar at progress (0 to 100); 100 hides it.
     */
    public void setWebProgress(int progress) {
        // Clamped, so 120 becomes 100 and hides the bar, while -5 becomes 0 and shows an empty
        // bar.
        this.progress = Math.max(0, Math.min(100, progress));
        if (this.progress >= 100) {
            hide();
        } else {
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    public int getWebProgress() {
        return progress;
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        // Width is at least 1, so the gradient is never zero length before layout, while
        // getWidth() is still 0.
        paint.setShader(new LinearGradient(0, 0, Math.max(1, getWidth()), 0, startColor, endColor, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height is 2 dp rounded to whole pixels: at density 2.75, 5.5 + 0.5 gives 6 px.
        int defaultHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Filled width scales linearly: at progress 40 on a 1000 px wide view the rect ends at 400
        // px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
