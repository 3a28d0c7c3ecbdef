package com.talvetra.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Circular avatar. Under the picture it can draw a coloured disc with the name's first character
 * (setText), which shows through a transparent picture and is hidden by an opaque one.
 */
public class RoundImageView extends AppCompatImageView {

    private static final int DEFAULT_COLOR = Color.parseColor("#0285E8");

    private final Path clipPath = new Path();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Draws the disc in color ("#RRGGBB" or "#AARRGGBB"; anything else, such as the male/female
     * marker URLs, gives the default blue) with the first character of name. An empty name clears
     * the disc.
     */
    public void setText(String color, String name) {
        if (TextUtils.isEmpty(name)) {
            text = null;
        } else {
            int first = name.codePointAt(0);
            text = new String(Character.toChars(first));
            backgroundPaint.setColor(parseColor(color));
        }
        invalidate();
    }

    public String getText() {
        return text;
    }

    private static int parseColor(String color) {
        if (color != null && color.startsWith("#") && (color.length() == 7 || color.length() == 9)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // not a colour
            }
        }
        return DEFAULT_COLOR;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        if (text != null) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, backgroundPaint);
            textPaint.setTextSize(Math.min(width, height) / 2f);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, width / 2f, baseline, textPaint);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
