package com.talvetra.base.web;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * What the web view clients ask of the page showing them: progress, title, full-screen video, and
 * links that leave the page.
 */
public interface IX5WebPageView {

    void showWebView();

    void hideWebView();

    /**
     * Loading progress, 0 to 100.
     */
    void startProgress(int progress);

    /**
     * Puts a full-screen (video) view over the page.
     */
    void fullViewAddView(View view);

    void showVideoFullView();

    void hideVideoFullView();

    void setRequestedOrientation(int orientation);

    void startFileChooserForResult(Intent intent, int requestCode);

    View getVideoLoadingProgressView();

    FrameLayout getVideoFullView();

    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView view, String url);

    /**
     * Handles a link the page navigates to; true when the page view took care of it.
     */
    boolean isOpenThirdApp(String url);

    boolean openWebviewUrl(String url, String title);

    void onH5Show();

    void onH5Hide();

    void onClickMiniAppMoreMenu();
}
