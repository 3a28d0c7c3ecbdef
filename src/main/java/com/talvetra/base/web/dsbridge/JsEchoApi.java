package com.talvetra.base.web.dsbridge;

import android.webkit.JavascriptInterface;

/**
 * Bridge namespace "echo": hands back what the page sends, so a page can check the bridge.
 */
public class JsEchoApi {

    @JavascriptInterface
    public Object syn(Object args) {
        return args;
    }

    @JavascriptInterface
    public void asyn(Object args, CompletionHandler<Object> handler) {
        handler.complete(args);
    }
}
