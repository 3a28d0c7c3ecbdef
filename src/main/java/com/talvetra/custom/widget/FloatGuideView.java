/*
 * Guide overlay that counts down five seconds, filling a circular progress and updating a
 * countdown label each second. At the fourth second it fades the background and label and shrinks
 * and slides the guide panel toward a target view. When the shrink ends, the panel is hidden and
 * the registered listener is notified, so the caller learns the guide is finished. startProgress
 * drives all of this through the shared handler and countDownTicker.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbsdk.custom.R;

public class FloatGuideView extends RelativeLayout {

    private CircleProgressView circleProgress;

    // 周期时间
    private int totalSeconds;

    // 当前进度
    private int elapsed;

    private RelativeLayout guideRoot;
    private View targetView;
    private TextView countText;
    private View bgView;
    private Context context;

    private FloatGuideViewCallListener callListener;

    public void setFloatViewCallListener(FloatGuideViewCallListener listener) {
        this.callListener = listener;
    }


    public FloatGuideView(Context context) {
        this(context, null);
    }

    public FloatGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_float_guide_count_down, this);
        circleProgress = findViewById(R.id.circle_progress);

        guideRoot = findViewById(R.id.rl_guide_root);
        targetView = findViewById(R.id.target_view);
        countText = findViewById(R.id.tv_count);
        bgView = findViewById(R.id.v_bg);

        this.context = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void startScale() {
        // The deltas are the differences between the target's and the root's getX and getY, read
        // at call time, so the views must already be laid out.
        Animation translateAnimation = new TranslateAnimation(0, -(guideRoot.getX() - targetView.getX()),
                0, -(guideRoot.getY() - targetView.getY()));
        translateAnimation.setDuration(1000);

        // Scales both axes from full size to 37 percent over one second, running alongside the
        // translation.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.37f, 1.0f, 0.37f, -1,
                0.37f, -1, 0.37f);
        scaleAnimation.setDuration(1000);

        // false lets each child keep its own interpolator; fillAfter holds the shrunk, moved state
        // after the end until the root is hidden.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                guideRoot.setVisibility(GONE);
                if (callListener != null) {
                    callListener.animationFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countText.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // One AlphaAnimation object drives both fades, and its end callback hides only the label.
        bgView.startAnimation(alphaAnimation);
        countText.startAnimation(alphaAnimation);
        guideRoot.startAnimation(animationSet);
    }


    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public void startProgress() {
        // Fixed five-second cycle; pending ticks are removed before elapsed is reset, so a restart
        // never runs two tickers.
        totalSeconds = 5;
        handler.removeCallbacks(countDownTicker);
        elapsed = 0;
        handler.postDelayed(countDownTicker, 1000);
    }


    public interface FloatGuideViewCallListener {

        void animationFinish();
    }


    /**
     * Built without a Looper argument, so ticks run on the thread that constructed the view.
     */
    Handler handler = new Handler();
    Runnable countDownTicker = new Runnable() {
        @Override
        public void run() {
            // startProgress resets elapsed, so a new run counts from the start. Before
            // startProgress, totalSeconds is 0, so no division happens.
            if (elapsed < totalSeconds) {
                elapsed++;
                // Starting the one-second shrink at second 4 makes it end about when the count
                // reaches 5.
                if (elapsed == 4) {
                    startScale();
                }

                // Multiplying before dividing keeps the integer percentage exact: elapsed 1 to 5
                // over 5 gives 20, 40, 60, 80 and 100.
                int progress = elapsed * 100 / totalSeconds;
                circleProgress.setProgress(progress);

                // Shows the remaining seconds, counting down from 4 to 0.
                countText.setText(String.format("%d秒后领取奖励", totalSeconds - elapsed));

                // Reschedules itself every second until elapsed equals totalSeconds.
                handler.postDelayed(this, 1000);
            }
        }
    };

}
