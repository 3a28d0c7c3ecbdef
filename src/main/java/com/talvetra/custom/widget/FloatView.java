/*
 * A draggable floating widget that shows a circular countdown ring over a Lottie background, with
 * a "+N" reward popup and a login tip. setmTotalSeconds starts a countdown, and setProgress adds
 * time to it until it reaches 100 percent. At that point countDownComplete is called once, the
 * Lottie animation plays and later increments are ignored until setmTotalSeconds runs again.
 * onDraw caches the screen and canvas sizes that onTouchEvent uses to limit dragging. A release
 * after a drag slides the view back to 16dp from the left edge, while a touch that moves no more
 * than 2px counts as a click.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bbsdk.custom.R;

/**
 * @Description: 悬浮控件
 */


public class FloatView extends RelativeLayout implements View.OnClickListener {

    private CircleProgressView progressView;
    private LottieAnimationView bgImageView;
    private LinearLayout rewardLayout;
    private RelativeLayout loginTipsLayout;
    private TextView goldText;
    private Context context;
    //总时长
    private long totalSeconds;
    //当前时长
    private long currentProgress;
    //触地 down 时 x 坐标
    private float touchDownX;
    //触地 down 时 y 坐标
    private float touchDownY;
    //触地 down 时屏幕 x 坐标
    private float touchDownRawX;
    //触地 down 时屏幕 y 坐标
    private float touchDownRawY;
    //屏幕宽
    private int screenWidth;
    //屏幕高
    private int screenHeight;

    //当前 canvas 的宽
    private int canvasWidth;
    //当前 canvas 的高
    private int canvasHeight;

    /**
     * May be null; every call through it checks for null first.
     */
    private FloatViewCallListener callListener;

    /**
     * countDownComplete is reached from setProgress when the percentage reaches 100; goLogin is
     * reached from onClick when the login tip is tapped.
     */
    public interface FloatViewCallListener {
        void countDownComplete();

        void goLogin();
    }

    public void setFloatViewCallListener(FloatViewCallListener listener){
        callListener=listener;
    }

    //是否点击事件（若移动时与down的位置坐标差值大于2，则判定不是点击事件）
    private boolean isClick = true;
    //是否已经结束了
    private boolean finished;

    public long getmCurrentProgress() {
        return currentProgress;
    }

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and looks up its children once, so the later setters work
     * on those same child views.
     */
    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.layout_float_count_down, this);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress);
        bgImageView = (LottieAnimationView) findViewById(R.id.iv_float_bg);
        rewardLayout=(LinearLayout)findViewById(R.id.ll_get_reward);
        loginTipsLayout=(RelativeLayout)findViewById(R.id.rlLoginTips);
        goldText=(TextView)findViewById(R.id.t_gold);
        this.context = context;

        // onClick is registered only on the login tip, so taps elsewhere on the widget do not call
        // goLogin.
        loginTipsLayout.setOnClickListener(this);
    }


    /**
     * Runs on each draw and stores the real display size (getRealMetrics) and the canvas size;
     * until the first draw all four values are zero.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取屏幕的真实宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float moveX;
        float moveY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running view animation and starts a new gesture as a click until
                // movement proves otherwise.
                clearAnimation();
                isClick = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Subtracts the touch offset inside the view from the raw screen position so the
                // same point of the view stays under the finger: pressed 20px into the view and
                // now at raw x 300 gives moveX 280.
                moveX = event.getRawX() - touchDownX;
                moveY = event.getRawY() - touchDownY;
                // 最大移动距离,如果手指当前坐标+cavans的高宽度>宽度，则最大值直接设置为屏幕的宽度
                if (isClick && (Math.abs(event.getRawX() - touchDownRawX) > 2 || Math.abs(event.getRawY
                        () - touchDownRawY) > 2)) {
                    // Once either axis has moved more than 2px from the down point, the gesture
                    // stays a drag until the next ACTION_DOWN.
                    isClick = false;
                }
                // Keeps X within 0 and screenWidth - canvasWidth; with a width of 1080, a canvas
                // of 200 and moveX 950, X becomes 880.
                if (moveX < 0) {
                    moveX = 0;
                } else if (moveX + canvasWidth > screenWidth) {
                    moveX = screenWidth - canvasWidth;
                }
                if (moveY < 0) {
                    moveY = 0;
                } else if (moveY + canvasHeight > screenHeight) {
                    moveY = screenHeight - canvasHeight;
                }
                // Y is applied only inside a band more than 110dp from the top and leaving 169dp
                // plus the view height below; outside it the view keeps its last Y. At density 3,
                // with a height of 2340 and a canvas of 200, the band is 330 < moveY < 1633.
                if(moveY>dp2px(110)&&moveY<screenHeight-dp2px(169)-canvasHeight) {
                    setY(moveY);
                }
                setX(moveX);
                break;
            case MotionEvent.ACTION_UP:
                if (isClick) {
                    // Dispatches to any click listener set on the widget itself, not to this
                    // class's onClick.
                    performClick();
                } else {
                    // After a drag, slides X to 16dp over 300ms with deceleration, so the view
                    // comes to rest near the left edge.
                    animate().setInterpolator(new DecelerateInterpolator()).setDuration(300).x
                            (dp2px(16)).start();
                }
                break;
            default:
                // Other actions go to the parent; returning true for ACTION_DOWN keeps the
                // following move and up events coming to this view.
                return super.onTouchEvent(event);
        }
        return true;

    }

    /**
     * Uses the system display density and rounds by adding 0.5 before truncating: 16dp at density
     * 2.75 gives 44.5, which becomes 44.
     */
    public int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置总时长
     *
     * @param totalSeconds
     */
    public void setmTotalSeconds(long totalSeconds) {
        // Clearing finished and the accumulated time lets a new countdown complete again.
        finished=false;
        currentProgress=0;
        this.totalSeconds = totalSeconds;
    }

    /**
     * 设置当前的时长
     *
     * @param currentProgress
     */
    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
        // Needs a nonzero total set first, because long division by zero throws; 45 of 60 gives
        // 75. This path neither checks finished nor fires completion.
        int progress = (int) (currentProgress * 100 / totalSeconds);
        progressView.setProgress(progress);
    }

    /**
     * update text
     *
     * @param rewardNum
     */
    public void showReward(int rewardNum) {
        // Does nothing if the reward views were not found in the layout.
        if(goldText==null||rewardLayout==null)return;
        goldText.setText("+"+rewardNum);
        rewardLayout.setVisibility(VISIBLE);
        // Slides in from 50px below while fading from 0.1 to 1 over 300ms; AnimationSet(false)
        // lets each child keep its own interpolator.
        Animation translateAnimation=new TranslateAnimation(0,0,50,0);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator(2));
        Animation alphaAnimation=new AlphaAnimation(0.1f,1f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet=new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        rewardLayout.startAnimation(animationSet);
        // Starts the hide 1000ms after the show began, so the reward stays fully visible for about
        // 700ms.
        rewardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideReward();
            }
        },1000);
    }

    /**
     * Reverse of the show animation: rises 50px and fades over 300ms.
     */
    private void hideReward(){
        Animation translateAnimation=new TranslateAnimation(0,0,0,-50);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator(2));
        Animation alphaAnimation=new AlphaAnimation(1f,0.1f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet=new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE at the end keeps the layout from reappearing once the animation's
                // transformation is dropped.
                rewardLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rewardLayout.startAnimation(animationSet);
    }


    /**
     * Adds a delta rather than setting an absolute value. A zero total or a finished countdown
     * returns early, which also avoids division by zero. With a total of 30, 27 plus 3 reaches 100
     * and completes; 28 plus 5 gives 110, which is passed to the ring unchanged.
     */
    public void setProgress(long progress) {
        if (totalSeconds == 0 ||finished) return;
        currentProgress += progress;
        int progressPercent = (int) (currentProgress * 100 / totalSeconds);
        if(progressPercent>=100){
            if(callListener!=null){
                callListener.countDownComplete();
            }
            // Plays the background animation once, because finished blocks further calls.
            bgImageView.playAnimation();
            finished=true;
        }
        progressView.setProgress(progressPercent);

    }

    public void setImageSize(int imageSize) {
        if (bgImageView == null) return;
        // The cast requires the image's parent to be a RelativeLayout; the size applies to both
        // width and height in pixels.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bgImageView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        bgImageView.setLayoutParams(layoutParams);
    }

    public void setImageBackground(int backgroundId) {
        if (bgImageView == null) return;
    }

    /**
     * 设置倒计时进度条的尺寸
     *
     * @param circleSize
     */
    public void setCircleProgressSize(int circleSize) {
        if (progressView == null) return;
        // Same cast requirement as setImageSize; sets a square size in pixels.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressView.getLayoutParams();
        layoutParams.width = circleSize;
        layoutParams.height = circleSize;
        progressView.setLayoutParams(layoutParams);
    }

    /**
     * 设置倒计时进度条的边框宽度
     *
     * @param circleBoderSize
     */
    public void setCircleProgressBorderSize(int circleBoderSize) {
        if (progressView == null) return;
        // Uses the same width for the unfilled and filled parts of the ring.
        progressView.setNormalBarSize(circleBoderSize);
        progressView.setReachBarSize(circleBoderSize);
    }

    /**
     * 设置倒计时进度条的半径
     *
     * @param circleRadius
     */
    public void setCircleProgressRadius(int circleRadius) {
        if (progressView == null) return;
        progressView.setRadius(circleRadius);
    }

    public void showLoginTips(boolean login){
        // A logged-in state hides the tip; otherwise it is shown.
        loginTipsLayout.setVisibility(login?GONE:VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (callListener != null) {
            callListener.goLogin();
        }
    }
}
