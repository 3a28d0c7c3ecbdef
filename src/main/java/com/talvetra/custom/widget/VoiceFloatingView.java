/*
 * Shows a floating overlay window, attached through WindowManager, that shows a duration text and
 * can be dragged around the screen. Touch events shift the window's layout params; a release after
 * more than a 2px move snaps the window to the nearer horizontal edge, and a smaller move counts
 * as a click. The direction field records which edge it sits on, or that a drag is in progress,
 * and picks the matching background drawable. Screen width is cached and refreshed when the
 * orientation changes. The added flag keeps show, dismiss and position updates in step with
 * whether the window is attached.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bbsdk.custom.R;

public class VoiceFloatingView extends FrameLayout {

    private final String TAG = VoiceFloatingView.class.getSimpleName();
    /**
     * Its background drawable is swapped to show the left edge, the right edge or the dragging
     * state.
     */
    public FrameLayout flRoot;
    private TextView durationText;

    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    /**
     * Raw touch point from the previous event, used to work out each move step.
     */
    private int lastX, lastY;
    /**
     * Raw point of ACTION_DOWN, used to tell a click from a drag.
     */
    private int downX, downY;
    /**
     * Starting as right makes the first show place the window at the right edge.
     */
    private Direction direction = Direction.right;
    private boolean isClick = true;
    /**
     * Orientation seen when screenWidth was last read, compared on each touch to detect rotation.
     */
    private int orientation;
    /**
     * Tracks whether the view is attached, so show and dismiss never add or remove it twice.
     */
    private boolean added;


    public VoiceFloatingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_floating_view, this);

        durationText = findViewById(R.id.tv_duration);
        flRoot = findViewById(R.id.fl_root);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // The overlay window type depends on API level; attaching either one normally needs the
        // draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // 这个 gravity 对于 x 轴，是在左边。
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Touches outside the window pass through to windows behind it, and the window never takes
        // input focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The cached width is needed both for snapping and for the first placement.
        updateScreenInfo();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (windowManager == null) {
            return super.onTouchEvent(event);
        }

        // After a rotation the screen width changes, so it is re-read before any snap uses it.
        if (getResources().getConfiguration().orientation != orientation) {
            updateScreenInfo();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view's own coordinates move along
                // with the window.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = lastX;
                downY = lastY;
                isClick = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                // Each move shifts the window by the step since the last event; for example, lastX
                // 100 and x 108 moves it 8px right.
                int deltaX = x - lastX;
                int deltaY = y - lastY;

                lastX = x;
                lastY = y;

                layoutParams.x += deltaX;
                layoutParams.y += deltaY;
                // Only the top and left bounds are clamped during the drag; the horizontal
                // position is settled on release.
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                }
                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }

                // The dragging background is set once, on the first move of each drag.
                if (direction != Direction.move) {
                    flRoot.setBackgroundResource(R.drawable.shape_rtc_float_bg);
                    direction = Direction.move;
                    invalidate();
                }

                windowManager.updateViewLayout(this, layoutParams);
                // A move of more than 2px on either axis from the down point turns the gesture into
                // a drag. It stays a drag until the next ACTION_DOWN.
                if (isClick && (Math.abs(x - downX) > 2 || Math.abs(y - downY) > 2)) {
                    isClick = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that stayed within 2px is passed on as a click, and the window stays
                // where it is.
                if (isClick) {
                    performClick();
                } else {
                    // The edge is chosen from the finger's release point, not from the window's
                    // left edge.
                    snapToEdge((int) event.getRawX(), (int) event.getRawY());
                    invalidate();
                    windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // 刷新屏幕宽度可显示范围
    private void updateScreenInfo() {
        orientation = getResources().getConfiguration().orientation;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    // 浮窗横向吸边
    private void snapToEdge(int rawX, int rawY) {
        // Halves the cached width; for example, with 1080px, a rawX of 600 is past 540, so the
        // window's x becomes 1080 minus its measured width.
        if (rawX > screenWidth / 2) {
            // 在右半屏，向右移动到贴右边
            flRoot.setBackgroundResource(R.drawable.shape_rtc_right_float_bg);
            direction = Direction.right;
            layoutParams.x = screenWidth - getMeasuredWidth();
        } else {
            // 在左半屏，向左移动到贴左边
            flRoot.setBackgroundResource(R.drawable.shape_rtc_left_float_bg);
            direction = Direction.left;
            layoutParams.x = 0;
        }
    }

    /**
     * 展示
     */
    public void show() {
        if (added) {
            return;
        }
        // The default state, with x and y at 0 and direction right, is read as never positioned,
        // and the window is moved to the right edge.
        if (layoutParams.x == 0 && layoutParams.y == 0 && direction == Direction.right) {
            flRoot.setBackgroundResource(R.drawable.shape_rtc_right_float_bg);
            layoutParams.x = screenWidth - getWidth();
            layoutParams.y = 0;
        }
        // If the window was dismissed mid-drag, it is snapped to an edge before it is shown again.
        if (direction == Direction.move) {
            snapToEdge(layoutParams.x, layoutParams.y);
        }
        windowManager.addView(this, layoutParams);

        added = true;
    }

    /**
     * 更新图标位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void updateViewLayout(int x, int y) {
        // Calls are ignored while the window is detached. The x value only picks an edge, and y is
        // applied as given.
        if (added) {
            snapToEdge(x, y);
            invalidate();
            layoutParams.y = y;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void dismiss() {
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    /**
     * 更新时长
     */
    public void updateDuration(String text) {
        // Null or empty text is ignored, so the previous duration stays on screen.
        if (!TextUtils.isEmpty(text)) {
            durationText.setText(text);
        }
    }

    /**
     * left and right mean the window is snapped to that edge; move means it is being dragged.
     */
    public enum Direction {
        left, right, move
    }

}
