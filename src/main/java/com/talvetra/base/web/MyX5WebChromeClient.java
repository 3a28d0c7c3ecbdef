/*
 * Passes X5 browser chrome events on to an IX5WebPageView. Progress and title go straight through.
 * A full-screen custom view is held in customView, with its callback, until onHideCustomView
 * restores the page in portrait. File choosing happens in two steps: onShowFileChooser stores the
 * page's callback and launches the picker, and the activity must later call onFileChooserResult to
 * answer it.
 */
package com.talvetra.base.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Reports progress and title to the page view and runs full-screen video in landscape over it.
 */
public class MyX5WebChromeClient extends WebChromeClient {

    /**
     * Request code handed to the page view with the picker intent, so this result can be told
     * apart from others.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x1fc;

    private final IX5WebPageView pageView;
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private ValueCallback<Uri[]> filePathCallback;

    public MyX5WebChromeClient(IX5WebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        pageView.startProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        pageView.onReceivedTitle(view, title);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is declined at once by telling its
        // callback the view is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // Landscape for video; the page is hidden and the video view is placed into the page's
        // full-screen container and shown.
        pageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        pageView.hideWebView();
        pageView.fullViewAddView(view);
        pageView.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        // Also guards repeated hide calls, so the callback below is told at most once per shown
        // view.
        if (customView == null) {
            return;
        }
        pageView.hideVideoFullView();
        pageView.showWebView();
        pageView.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return pageView.getVideoLoadingProgressView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Kept until onFileChooserResult; returning true tells the browser the reply will come
        // through this callback.
        this.filePathCallback = filePathCallback;
        pageView.startFileChooserForResult(intent, FILE_CHOOSER_REQUEST);
        return true;
    }

    /**
     * The chooser's result, handed on by the page's activity: the page gets the picked file, or
     * null when nothing was picked.
     */
    public void onFileChooserResult(int resultCode, Intent data) {
        if (filePathCallback != null) {
            // A cancelled picker or an intent without data gives uri null, so the page receives
            // null rather than an empty array.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }
}
