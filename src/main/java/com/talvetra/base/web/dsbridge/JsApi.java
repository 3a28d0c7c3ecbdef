package com.talvetra.base.web.dsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.talvetra.base.utils.SchemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default bridge namespace: a page asks the app to open one of its screens by app scheme.
 */
public class JsApi {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * args is {"data": "<app scheme JSON>"} (or the scheme JSON itself); the scheme is opened on
     * the main thread.
     */
    @JavascriptInterface
    public String jsBridgeToCallAppFunc(Object args) {
        String scheme = null;
        if (args instanceof JSONObject) {
            JSONObject object = (JSONObject) args;
            scheme = object.has("data") ? object.optString("data") : object.toString();
        } else if (args != null) {
            try {
                JSONObject object = new JSONObject(args.toString());
                scheme = object.has("data") ? object.optString("data") : object.toString();
            } catch (JSONException e) {
                scheme = args.toString();
            }
        }
        final String appScheme = scheme;
        mainHandler.post(() -> SchemeUtils.start(appScheme, 0));
        return appScheme;
    }
}
