/*
 * Page indicator for the image preview library's IIndexIndicator interface. attach inflates a
 * fixed indicator layout and pins it at the bottom centre of the given frame, 15dp above the
 * bottom edge. onShow registers a page change listener on the pager each time it is called.
 */
package com.dorratia.im.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.dorratia.im.R;
import com.hitomi.tilibrary.style.IIndexIndicator;

public class MyIndexIndicator implements IIndexIndicator {

    private View indicatorView;

    private Activity activity;

    public MyIndexIndicator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(FrameLayout frameLayout) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = SizeUtils.dp2px(15);
        // The layout is inflated with a null parent, so params from its root are not applied; the
        // params built above are set before the view is added to the frame.
        indicatorView = activity.getLayoutInflater().inflate(R.layout.image_preview_indicator, null);
        indicatorView.setLayoutParams(lp);
        frameLayout.addView(indicatorView);
    }

    @Override
    public void onShow(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRemove() {

    }
}
