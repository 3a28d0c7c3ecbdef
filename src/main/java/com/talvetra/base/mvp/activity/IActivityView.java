package com.talvetra.base.mvp.activity;

import android.app.Activity;

import com.talvetra.custom.widget.TitleBarLayout;

/**
 * What a BaseUIActivity screen supplies and configures: its content layout, the setup steps run by
 * init(), and the title and status bar look.
 */
public interface IActivityView {

    /**
     * Layout inflated into the content container below the title bar; 0 for none.
     */
    int getContentViewId();

    void initIntentData();

    void initView();

    void initData();

    CharSequence getBarTitle();

    int getBackImgRes();

    /**
     * Colour resource id of the title text.
     */
    int titleColor();

    /**
     * Colour resource id of text actions.
     */
    int actionTitleColor();

    /**
     * Colour value (not a resource id) of the title bar background.
     */
    int backGroundColor();

    /**
     * Drawable resource id of the title bar background; 0 uses backGroundColor().
     */
    int TitleBackGround();

    void initTitleBar();

    void addTitleAction(TitleBarLayout.Action action);

    void setTitleBarEnable(boolean isShow);

    void setDivideLine(boolean isShow);

    void onBackImageClick();

    Activity getActivity();

    /**
     * Colour resource id of the status bar; 0 means transparent.
     */
    int statusBarColor();

    boolean isStatusBarEnabled();

    boolean statusBarDarkFont();

    boolean enableBackgroundDrawable();
}
