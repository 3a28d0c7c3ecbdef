/*
 * Forwards each navigation, from either shouldOverrideUrlLoading form the engine calls, to the
 * page view's isOpenThirdApp, whose answer decides whether the web view loads the URL itself. Page
 * start resets progress to 0, and page finish shows the web view before reporting.
 */
package com.talvetra.base.web;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Sends every navigation to the page view (which loads web links itself and opens app links) and
 * reports page start and end.
 */
public class MyX5WebViewClient extends WebViewClient {

    private final IX5WebPageView pageView;

    public MyX5WebViewClient(IX5WebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the web view load the URL itself; true means the page view dealt with it.
        return pageView.isOpenThirdApp(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return pageView.isOpenThirdApp(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageView.startProgress(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageView.showWebView();
        pageView.onPageFinished(view, url);
    }
}
