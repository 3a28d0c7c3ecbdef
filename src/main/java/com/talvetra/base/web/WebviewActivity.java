/*
 * Hosts a web page in an X5WebView: it reads the URL and an optional title from the launching
 * intent, loads the URL with a progress bar and two JavaScript bridge objects, and tells the page
 * when it is shown or hidden through named callbacks. Back presses step through the page's history
 * before closing the screen. A title-bar button opens a menu that forwards, copies, opens
 * externally or reloads the current URL. initView loads mUrl, so the intent data must already have
 * been read when it runs.
 */
package com.talvetra.base.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.R;
import com.talvetra.base.bean.SchemeBean;
import com.talvetra.base.dialog.WebViewMoreDialog;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.web.dsbridge.JsApi;
import com.talvetra.base.web.dsbridge.JsEchoApi;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.net.http.utils.LogUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;

public class WebviewActivity extends BaseUIActivity implements WebViewMoreDialog.WebMoreDialogListener, X5WebView.OnReceiveTitleListener {
    WebProgress progress;
    X5WebView webView;
    /**
     * Filled from the "webUrl" and "webTitle" extras; either is null when its extra is absent.
     */
    public String mUrl, mTitle;

    /**
     * Created on the first menu tap and reused after that.
     */
    private WebViewMoreDialog moreDialog;

    @Override
    public void onResume() {
        // The page gets the "H5OnShow" callback before the web view resumes; the null check covers
        // calls made before initView has assigned webView.
        SchemeBean scheme = new SchemeBean();
        scheme.setCallbackName("H5OnShow");
        if (webView != null)
            webView.requestH5CallbackName(scheme);
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        // "H5OnHide" is sent before webView.onPause, so the page receives it while the view is
        // still running.
        SchemeBean scheme = new SchemeBean();
        scheme.setCallbackName("H5OnHide");
        if (webView!=null) {
            webView.requestH5CallbackName(scheme);
        }
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void initView() {

        addTitleAction(new TitleBarLayout.ImageAction(R.drawable.icon_black_more) {
            @Override
            public void performAction(View view) {
                showMoreDialog();
            }
        });

        webView = findViewById(R.id.webview);
        progress = findViewById(R.id.progress);
        webView.setOnReceiveTitleListener(this);
        webView.setActivity(this);
        webView.setWebProgress(progress);
        // JsApi is registered with no namespace and JsEchoApi under "echo", so page scripts reach
        // the echo methods under that prefix.
        webView.addJavascriptObject(new JsApi(),null);
        webView.addJavascriptObject(new JsEchoApi(),"echo");
        progress.setColor(ContextCompat.getColor(this, R.color.color_main_tone), ContextCompat.getColor(this, R.color.color_main_tone));
        LogUtils.i("WebLog", "传过来的url=" + mUrl);
        webView.loadUrl(mUrl);
    }

    private void showMoreDialog() {
        // A single dialog instance keeps this activity as its listener, so dialogClick handles
        // every later selection.
        if (moreDialog == null) {
            moreDialog = new WebViewMoreDialog(this);
            moreDialog.setWebDialogListener(this);
        }
        moreDialog.show();
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        mUrl = getIntent().getStringExtra("webUrl");
        mTitle = getIntent().getStringExtra("webTitle");
    }

    @Override
    public CharSequence getBarTitle() {
        // A null or empty title shows a blank bar, which receiveUrlTitle can fill once the page
        // reports its title.
        return TextUtils.isEmpty(mTitle) ? "" : mTitle;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public void onBackImageClick() {
        // Unlike the other handlers, this one does not null-check webView, so it relies on
        // initView having run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first. Only when there is no earlier page does the key fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void receiveUrlTitle(String value) {
        LogUtils.i("WebLog", "url---title=" +  value);
        // A title passed in the intent always wins, and the page's own title is used only when
        // none was given.
        if (TextUtils.isEmpty(mTitle)) {
            titleBar.setTitle(value);
        }
    }

    @Override
    public void dialogClick(int type) {
        // Type values that match no case do nothing.
        switch (type) {
            case WebViewMoreDialog.TYPE_SHARE://转发
                if (webView != null) {
                    forwardUrlToChat(webView.getUrl());
                }
                break;

            case WebViewMoreDialog.TYPE_COPY://复制网址
                if (webView != null) {
                    ClipboardUtils.setClipeBoardContent(this, webView.getUrl());
                    ToastUtils.show(R.string.copied);
                }
                break;

            case WebViewMoreDialog.TYPE_BROWSER://浏览器打开
                if (webView != null) {
                    String url = webView.getUrl();
                    // An empty URL, for example before any page has loaded, launches nothing.
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
                break;

            case WebViewMoreDialog.TYPE_REFRESH://刷新
                if (webView != null) {
                    webView.reload();
                }
                break;

        }
    }

    /**
     * Wraps the URL as a text message in a one-element list and routes it under the key "message"
     * to the chat-selection screen, which receives that list.
     */
    private void forwardUrlToChat(String url) {
        TextMessageContent textMessageContent = new TextMessageContent(url);
        Message message = new Message();
        message.content = textMessageContent;
        // text message type
        message.msgType = 1001;
        ArrayList<Message> list=new ArrayList<>();
        list.add(message);
        ARouter.getInstance()
                .build("/app/activity/selectChat")
                .withParcelableArrayList("message",list)
                .navigation();
    }


}
