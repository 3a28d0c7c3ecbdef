/*
 * Floating countdown bubble that an Activity adds straight into its window through WindowManager.
 * It starts hidden, can be dragged anywhere, snaps to the nearer side edge when released, and its
 * inner circle progress advances one step per second once startProgress runs. Its position lives
 * in the shared layoutParams, which touch handling changes and pushes back with updateViewLayout.
 * The constructor performs addView, and destory is the matching teardown that stops the ticker and
 * removes the view.
 */
package com.talvetra.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bbsdk.custom.R;

public class FloatCountDownView extends RelativeLayout {

    private CircleProgressView circleProgress;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private int viewSize;
    private int screenWidth;
    private int screenHeight;

    // 最大进度值
    private int maxProgress;
    // 当前进度
    private int progress;

    // 触摸点在View中的坐标
    private float downX;
    private float downY;
    // 触摸点相对于手机屏幕的坐标
    private float rawX;
    private float rawY;

    private boolean dragging;

    public FloatCountDownView(Activity activity) {
        super(activity);

        inflate(activity, R.layout.layout_float_count_down, this);
        circleProgress = findViewById(R.id.circle_progress);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDPI = metrics.densityDpi;//屏幕密度DPI（120/160/240/320）
        viewSize = computeViewSize(densityDPI);
        // Screen size is read once here; all later drag and snap math uses these stored values.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // 设置LayoutParams(全局变量）相关参数
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888; // 背景透明
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角，便于调整坐标
        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.x = dp2px(16);
        layoutParams.y = dp2px(89);
        // Not focusable, so key input keeps going to the Activity's window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = viewSize;
        layoutParams.width = viewSize;
        // 将悬浮窗控件添加到WindowManager
        windowManager.addView(this, layoutParams);

        hide();
    }

    /**
     * Returns 60 dp in pixels, e.g. 120 px at density 2.0; the dpi argument does not change the
     * result.
     */
    private int computeViewSize(int dpi) {
        return dp2px(60);
    }

    public void show() {
        if (isShown()) {
            return;
        }
        setVisibility(VISIBLE);
    }

    /**
     * Cancels any pending tick before resetting, so a restart never leaves two tickers running;
     * the first increment comes after one second, so reaching 100 takes 100 seconds.
     */
    public void startProgress() {
        maxProgress = 100;
        handler.removeCallbacks(progressTicker);
        progress = 0;
        handler.postDelayed(progressTicker, duration);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen-relative coordinates are stored on every event so updateDragPosition always uses
        // the latest finger position.
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取相对View的坐标，即以此View左上角为原点
                // 也可以这样理解：触摸点距离悬浮窗的距离
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // 更新浮动窗口位置参数
                    updateDragPosition();

                    dragging = true;
                } else if (Math.abs(downX - event.getX()) > viewSize / 3 || Math.abs(downY - event.getY()) > viewSize / 3) {
                    updateDragPosition();

                    dragging = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // 靠边移动
                if (dragging) {
                    snapToEdge();
                }

                // Reset on every release so the next gesture has to cross the threshold again.
                dragging = false;

                downY = 0;
                downX = 0;

                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        // Returning true claims the whole gesture so MOVE and UP keep arriving; super still runs
        // so standard click handling can apply.
        super.onTouchEvent(event);
        return true;
    }

    private void snapToEdge() {
        int locations[] = new int[2];
        getLocationOnScreen(locations);
        int left = locations[0];
        // Tests whether the view's centre is left of the screen centre; on a 1080 px screen with a
        // 120 px view the cut-off is left = 480.
        if (left < screenWidth / 2 - getWidth() / 2) {
            updatePosition(0);
        } else {
            updatePosition(1);
        }
    }

    /**
     * Positions 0 and 1 pin the bubble 16 dp from the left or right edge and push it down to at
     * least 44 dp from the top; 3 and 4 move it to the top or bottom edge without touching x.
     */
    private void updatePosition(int position) {
        Log.e("xyz","wmParams.y="+layoutParams.y+",dp2px(44)="+dp2px(44));
        switch (position) {
            case 1:
                layoutParams.x = screenWidth - viewSize - dp2px(16);
                if (layoutParams.y < dp2px(44)) {
                    layoutParams.y = dp2px(44);
                }
                break;
            case 0:
                layoutParams.x = dp2px(16);
                if (layoutParams.y < dp2px(44)) {
                    layoutParams.y = dp2px(44);
                }
                break;
            case 3:
                layoutParams.y = 0;
                break;
            case 4:
                layoutParams.y = screenHeight - viewSize;
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void updateDragPosition() {
        //以屏幕左上角为原点，设置x、y初始值，相对于屏幕左上角的位置
        layoutParams.x = (int) (rawX - downX);
        // Subtracting the touch offset keeps the finger over the same spot on the bubble;
        // screenHeight / 25 lifts the window further, 80 px on a 2000 px screen.
        layoutParams.y = (int) (rawY - downY - screenHeight / 25);
        windowManager.updateViewLayout(this, layoutParams);
    }


    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5,
        // giving 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int getStatusBarHeight() {
        return getSystemDimenPixelSize(Resources.getSystem(), "status_bar_height");
    }

    private int getSystemDimenPixelSize(Resources res, String name) {
        int resId = res.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform has no such dimen, so the height falls back to 0.
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public void destory() {
        // The ticker is stopped first so it never updates the progress after the view leaves the
        // window; removeViewImmediate detaches synchronously.
        handler.removeCallbacks(progressTicker);
        hide();
        windowManager.removeViewImmediate(this);
    }

    /**
     * Built without a Looper argument, so it posts to the thread that constructed the view.
     */
    Handler handler = new Handler();
    private final static long duration = 1000;
    Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once progress reaches maxProgress; before startProgress both are
            // 0, so a stray run does nothing.
            if (progress < maxProgress) {
                progress++;
                circleProgress.setProgress(progress);

                handler.postDelayed(this, duration);
            }
        }
    };
}
