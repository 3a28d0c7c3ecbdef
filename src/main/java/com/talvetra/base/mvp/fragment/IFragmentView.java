/*
 * Contract for a fragment that configures and builds its own title bar: whether it shows, its look
 * and text, back handling and extra actions.
 */
package com.talvetra.base.mvp.fragment;

import android.widget.LinearLayout;

import com.talvetra.custom.widget.TitleBarLayout;

public interface IFragmentView {

    boolean enableTitle();

    boolean enableDivideLine();

    int titleColor();

    CharSequence getBarTitle();

    int getBackImgRes();

    int backGroundColor();

    void initTitleBar();

    void onBackImageClick();

    void addTitleAction(TitleBarLayout.Action action);

    LinearLayout getTitleRootLayout();

    void addTractUrl();
}
