/*
 * Shows a quoted message text full screen with emoji rendered and links clickable, and leaves with
 * the activity_scale_alpha_out exit animation. A touch listener records press and release times.
 * The link callback uses them to open the in-app web view only for taps shorter than the system
 * long-press timeout.
 */
package com.dorratia.im.ui.message.activity;

import android.graphics.Color;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.dorratia.im.R;
import com.lqr.emoji.MoonUtils;

import java.util.concurrent.atomic.AtomicLong;

public class QuoteTextDetailActivity extends BaseUIActivity {

    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.root)
    ConstraintLayout root;

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public boolean enableBackgroundDrawable() {
        return true;
    }

    @Override
    public CharSequence getBarTitle() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_quote_text_detail;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        String quoteText = getIntent().getStringExtra("quoteText");
        // Each AtomicLong serves as a mutable holder that both lambdas can capture; both times
        // start at zero.
        AtomicLong pressTime = new AtomicLong(0);
        AtomicLong releaseTime = new AtomicLong(0);
        tvText.setOnTouchListener((view, motionEvent) -> recordTouchTime(pressTime, releaseTime, view, motionEvent));
        MoonUtils.identifyFaceExpression(this, tvText, quoteText, ImageSpan.ALIGN_BOTTOM, 0.55f, false, (text, url) -> openWebUrlIfShortPress(releaseTime, pressTime, text, url), Color.parseColor("#000000"));
    }

    private static boolean recordTouchTime(AtomicLong pressTime, AtomicLong releaseTime, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime.set(System.currentTimeMillis());
                break;
            case MotionEvent.ACTION_UP:
                releaseTime.set(System.currentTimeMillis());
                break;
        }
        // Returning false leaves the event to the TextView, so link clicks and text selection
        // still work.
        return false;
    }

    private static void openWebUrlIfShortPress(AtomicLong releaseTime, AtomicLong pressTime, String text, String url) {
        // With a 500 ms timeout, a press at 1000 and release at 1300 gives 300 and opens the link;
        // a release at 1800 gives 800 and does not.
        boolean isPressTimeout =
                releaseTime.get() - pressTime.get() > ViewConfiguration.getLongPressTimeout();
        if (!isPressTimeout) {
            ARouter.getInstance().build ("/base/activity/webview").withString ("webUrl",url).withString ("webTitle","") .navigation ();
        }
    }

    @OnClick({R.id.back_arrow, R.id.back})
    public void back() {
        finish();
    }

    @Override
    public void finish() {
        // The exit animation is applied on every finish, including the two back buttons.
        super.finish();
        overridePendingTransition(0, R.anim.activity_scale_alpha_out);
    }
}
