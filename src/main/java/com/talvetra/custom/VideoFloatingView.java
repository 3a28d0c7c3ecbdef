/*
 * A small black rounded window added straight to the WindowManager as an overlay, holding a 90×160
 * dp container for a video render view. It intercepts every touch, so dragging anywhere moves it.
 * Moves shift the window params by raw screen deltas, and a release within 2 px of the press is a
 * click; otherwise the window snaps to the nearer side. The added flag tracks show and dismiss, so
 * updateViewLayout runs only while attached.
 */
package com.talvetra.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Floating window of a video call while its screen is away: videoContainer holds the render view,
 * the window can be dragged and snaps to the nearer side, and a tap is a click.
 */
public class VideoFloatingView extends FrameLayout {

    /**
     * Where the caller puts the video render view.
     */
    public final FrameLayout videoContainer;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    /**
     * lastX and lastY hold the previous move point for deltas; downX and downY hold the press
     * point for click detection.
     */
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private boolean isClick;
    private boolean added;
    /**
     * Set by the first show, so later shows reuse the x and y left by dragging.
     */
    private boolean positioned;

    public VideoFloatingView(Context context) {
        super(context);
        int width = dp(90);
        int height = dp(160);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLACK);
        background.setCornerRadius(dp(6));
        setBackground(background);
        // Clips the video to the background's rounded outline so it does not paint over the
        // corners.
        setClipToOutline(true);

        videoContainer = new FrameLayout(context);
        addView(videoContainer, new LayoutParams(width, height));

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not touch-modal and not focusable: touches outside the window and key input go to
        // whatever lies beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void updateScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The render view must not take the drag.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = lastX;
                downY = lastY;
                isClick = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                lastX = x;
                lastY = y;
                // Positions are kept at 0 or more, so a drag past the left or top edge pins the
                // window there.
                layoutParams.x = Math.max(0, layoutParams.x + deltaX);
                layoutParams.y = Math.max(0, layoutParams.y + deltaY);
                // Measured from the press point, not the last move: a drift to 102 from 100 is
                // still a click, 103 is not, and once cleared it stays cleared for the gesture.
                if (isClick && (Math.abs(x - downX) > 2 || Math.abs(y - downY) > 2)) {
                    isClick = false;
                }
                if (added) {
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isClick) {
                    performClick();
                } else {
                    snapToEdge((int) event.getRawX());
                    if (added) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void snapToEdge(int rawX) {
        updateScreenWidth();
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : dp(90);
        // On a 1080 px screen at density 3, releasing at x 700 (past 540) gives 1080 − 270 − 24 =
        // 786, and releasing at 300 gives 24; width falls back to 90 dp before measuring.
        layoutParams.x = rawX > screenWidth / 2 ? screenWidth - width - dp(8) : dp(8);
    }

    /**
     * Adds the window (top right the first time); showing again keeps the last place.
     */
    public void show() {
        if (added) {
            return;
        }
        if (!positioned) {
            updateScreenWidth();
            // First placement is top right, 8 dp from the edge and 80 dp down, using the fixed 90
            // dp width because the view is not measured yet.
            layoutParams.x = screenWidth - dp(90) - dp(8);
            layoutParams.y = dp(80);
            positioned = true;
        }
        windowManager.addView(this, layoutParams);
        added = true;
    }

    public void dismiss() {
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    public boolean isShowing() {
        return added;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
