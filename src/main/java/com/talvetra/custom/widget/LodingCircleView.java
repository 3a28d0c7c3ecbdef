/*
 * Draws a circular progress indicator: an outlined ring and, inside it, a filled pie slice from 12
 * o'clock whose angle follows setProgerss. Colours, ring width and padding come from the
 * LodingCircleView attributes and are baked into two paints when the view is built.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bbsdk.custom.R;

public class LodingCircleView extends View {
	private Paint swipeAreaPaint;
	private Paint ringPaint;

	private float ringWidth;
	private float ringPadding;
	private int ringColor;

	private int swipeAreaColor;

	/**
	 * -90 degrees points the slice's start straight up, and it grows clockwise.
	 */
	private float startAngle = -90;
	private float sweepAngle = 0;

	public LodingCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LodingCircleView);
		ringWidth = a.getDimension(R.styleable.LodingCircleView_ring_width,0);
		ringPadding = a.getDimension(R.styleable.LodingCircleView_ring_padding,0);
		ringColor = a.getColor(R.styleable.LodingCircleView_ring_color, Color.WHITE);
		swipeAreaColor = a.getColor(R.styleable.LodingCircleView_swipe_area_color,Color.WHITE);
		a.recycle();
		initPaints();
	}
	public LodingCircleView(Context context) {
		this(context ,null);
	}
	public LodingCircleView(Context context, AttributeSet attrs) {
		this(context ,attrs,0);
	}

	private void initPaints() {
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(ringColor);
		ringPaint.setStrokeWidth(ringWidth);

		swipeAreaPaint = new Paint();
		swipeAreaPaint.setAntiAlias(true);
		swipeAreaPaint.setStyle(Paint.Style.FILL);
		swipeAreaPaint.setColor(swipeAreaColor);
		// Starts with an empty slice, so nothing but the ring shows until progress is set.
		setProgerss(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is reduced by half the stroke width so the ring's outer edge touches the view's
		// side.
		canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2,getMeasuredWidth()/2 - ringWidth/2, ringPaint);
		// The slice is inset by ringWidth + ringPadding on each side, leaving a gap between it and
		// the ring.
		canvas.drawArc(new RectF(ringWidth+ringPadding, ringWidth+ringPadding, getMeasuredWidth()-ringWidth-ringPadding, getMeasuredHeight()-ringWidth-ringPadding), startAngle, sweepAngle, true, swipeAreaPaint);
	}


	/**
	 * 设置进度条进度
	 */
	public void setProgerss(int progress) {
		// Maps 0 to 100 onto degrees: 25 gives a 90-degree slice, 100 a full circle.
		sweepAngle = (float) (progress * 3.6);
		invalidate();
	}
}
