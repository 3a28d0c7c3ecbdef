/*
 * Hosts H5 pages in a Tencent X5 WebView and implements the IX5WebPageView callbacks for progress,
 * titles, fullscreen video, file choosing and orientation, forwarding them to the Activity given
 * through setActivity. It also carries a dsbridge-style bridge in both directions. The page calls
 * named native objects registered with addJavascriptObject, with the internal "_dsb" object among
 * them. Native code calls the page through callHandler, which serialises a NativeCallMessage into
 * window._handleMessageFromNative and keeps its OnReturnValue by id until returnValue reports
 * completion. Page lifecycle events are sent as SchemeBean callbacks, custom-scheme links go to
 * SchemeUtils, and nearly all WebView work is moved to the main thread through runOnMainThread.
 */
package com.talvetra.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.bean.H5BaseResponse;
import com.talvetra.base.bean.SchemeBean;
import com.talvetra.base.utils.SchemeUtils;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.base.web.dsbridge.CompletionHandler;
import com.talvetra.base.web.dsbridge.OnReturnValue;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X5WebView extends WebView implements IX5WebPageView {

    /**
     * Host used for the fullscreen decor view, orientation changes and startActivityForResult.
     * fullViewAddView and isActivityTranslucent do nothing when it is null, but
     * setRequestedOrientation and startFileChooserForResult use it directly, so setActivity must
     * be called before those callbacks can fire.
     */
    private Activity activity;
    private OnReceiveTitleListener titleListener;
    private WebProgress webProgress;
    /**
     * Set to true by onH5Hide and back to false by onH5Show, through setIntercept.
     */
    private boolean intercept = false;
    /**
     * Kept so onActivityResult can pass file chooser results back; it is only assigned by the
     * two-argument constructor.
     */
    private MyX5WebChromeClient chromeClient;


    public X5WebView(Context paramContext) {
        super(paramContext);
        setBackgroundColor(85621);
    }

    /**
     * Both clients are given this view, then the settings and the two JS bridges are installed
     * before anything loads.
     */
    public X5WebView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        setWebViewClient(new MyX5WebViewClient(this));
        setWebChromeClient(chromeClient = new MyX5WebChromeClient(this));
        initWebSettings();
        getView().setClickable(true);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebProgress(WebProgress paramWebProgress) {
        this.webProgress = paramWebProgress;
    }

    public void setOnReceiveTitleListener(OnReceiveTitleListener paramOnReceiveTitleListener) {
        this.titleListener = paramOnReceiveTitleListener;
    }

    /**
     * Applies the page settings (JavaScript, file access, zoom, DOM storage, geolocation, cache)
     * and registers the "_dsb" object before exposing "_dsbridge". The user agent gets an app
     * suffix so pages can tell they run inside this view.
     */
    private void initWebSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(2);

        // Must run here so the "_dsb" namespace is already in javascriptObjects when the first
        // page asks for it.
        addInternalJavascriptObject();

        settings.setUserAgentString(settings.getUserAgentString() + "/dorraTia/android");
        // On API 17 and above the inner interface is exposed as "_dsbridge". On older versions it
        // is not added, and a second user agent suffix is the only marker the page gets.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            super.addJavascriptInterface(innerInterface, "_dsbridge");
        } else {
            settings.setUserAgentString(settings.getUserAgentString() + "/dorraTia/android_dsbridge");
        }
    }

    @Override
    public void showWebView() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWebView() {
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Forwards load progress to the progress bar when one was set through setWebProgress.
     */
    @Override
    public void startProgress(int paramInt) {
        if (webProgress != null) {
            this.webProgress.setWebProgress(paramInt);
        }
    }

    /**
     * Holder for the current fullscreen video view; null until fullViewAddView runs with an
     * activity set.
     */
    private FrameLayout fullscreenView;

    @Override
    public void fullViewAddView(View paramView) {
        if (activity != null) {
            FrameLayout localFrameLayout = (FrameLayout) this.activity.getWindow().getDecorView();
            if (this.fullscreenView != null) {
                this.fullscreenView.removeAllViews();
                localFrameLayout.removeView(this.fullscreenView);
            }
            this.fullscreenView = new FullscreenHolder(getContext());
            this.fullscreenView.addView(paramView);
            localFrameLayout.addView(this.fullscreenView);
        }
    }

    @Override
    public void showVideoFullView() {
        if (fullscreenView != null) {
            fullscreenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideVideoFullView() {
        if (fullscreenView != null) {
            fullscreenView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRequestedOrientation(int paramInt) {
        if ((Build.VERSION.SDK_INT == 26) && (isActivityTranslucent())) {
            return;
        }
        this.activity.setRequestedOrientation(paramInt);
    }

    /**
     * Uses reflection to read the internal Window styleable array and obtains those attributes
     * from the activity. It then calls the hidden static ActivityInfo.isTranslucentOrFloating on
     * them. Any reflection failure is printed and gives false, so the orientation change then goes
     * ahead.
     */
    private boolean isActivityTranslucent() {
        if (activity == null) {
            return false;
        }
        boolean result = false;
        try {
            Class<?> localClass = Class.forName("com.android.internal.R$styleable");
            int[] array = (int[]) localClass.getField("Window").get(null);
            TypedArray localTypedArray = activity.obtainStyledAttributes(array);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (Boolean) method.invoke(null, localTypedArray);
            localTypedArray.recycle();
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void startFileChooserForResult(Intent paramIntent, int paramInt) {
        this.activity.startActivityForResult(paramIntent, paramInt);
    }

    /**
     * Hands the file chooser's result on to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must forward its onActivityResult here. Only FILE_CHOOSER_REQUEST is
        // handled; other request codes are ignored.
        if (requestCode == MyX5WebChromeClient.FILE_CHOOSER_REQUEST && chromeClient != null) {
            chromeClient.onFileChooserResult(resultCode, data);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return fullscreenView;
    }

    @Override
    public FrameLayout getVideoFullView() {
        return null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.titleListener != null) {
            this.titleListener.receiveUrlTitle(title);
        }
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        if (webProgress != null) {
            this.webProgress.hide();
        }
    }

    @Override
    public boolean isOpenThirdApp(String url) {
        LogUtils.i("x5webview", "isOpenThirdApp_url=" + url);

        if (url.startsWith("http")) {
            this.loadUrl(url);
        } else if (url.contains("mkyd://jump?")) {
            Map<String, String> params = StringUtil.getParameters(url);
            if (!TextUtils.isEmpty(params.get("appScheme"))) {
                final String appScheme = Uri.decode(params.get("appScheme"));
                LogUtils.i("x5webview", "appScheme=" + appScheme);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        goToScheme(appScheme);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public boolean openWebviewUrl(String url, String title) {
        this.loadUrl(url);
        return false;
    }

    @Override
    public void onH5Show() {
        LogUtils.i("x5webview", this.getTitle() + "ddddd onH5Show:" + this.getUrl());
        setIntercept(false);
        SchemeBean bean = new SchemeBean();
        bean.setCallbackName("H5OnShow");
        bean.setQueryString("");
        requestH5CallbackName(bean);
    }

    @Override
    public void onH5Hide() {
        LogUtils.i("x5webview", this.getTitle() + "dddd onH5Hide:" + this.getUrl());
        setIntercept(true);
        SchemeBean bean = new SchemeBean();
        bean.setCallbackName("H5OnHide");
        bean.setQueryString("");
        requestH5CallbackName(bean);
    }

    @Override
    public void onClickMiniAppMoreMenu() {
        SchemeBean bean = new SchemeBean();
        bean.setCallbackName("H5onClickMiniAppMoreMenu");
        bean.setQueryString("");
        requestH5CallbackName(bean);
    }

    /**
     * Launches a scheme string through SchemeUtils with 0 as its second argument.
     */
    public void goToScheme(String paramString) {
        SchemeUtils.start(paramString, 0);
    }

    /**
     * Beans with an empty or null callback name are dropped without a callback. Otherwise the
     * name, callup type and query string go to dispatchCallback unchanged.
     */
    public void requestH5CallbackName(SchemeBean paramSchemeBean) {
        LogUtils.i("x5webview", "requestH5CallbackName" + GsonUtils.toJson(paramSchemeBean));
        final String callbackName;
        final String callupType;
        final String queryString;
        if (!TextUtils.isEmpty(paramSchemeBean.getCallbackName())) {
            callbackName = paramSchemeBean.getCallbackName();
            callupType = paramSchemeBean.getCallupType();
            queryString = paramSchemeBean.getQueryString();
            dispatchCallback(callupType, callbackName, queryString);
        }
    }

    /**
     * Runs on the main thread. "jsBridge" uses only callHandler, "URLScheme" uses only script
     * evaluation, and any other type, null included, does both. The script form places the query
     * string between single quotes: callback "H5OnShow" with query "" gives
     * "javascript:H5OnShow('')". Here evaluateJavascript is the inherited two-argument version, so
     * the result comes back through the ValueCallback and is only logged.
     */
    private void dispatchCallback(final String callupType, final String callbackName, final String queryString) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(callupType, "jsBridge")) {
                    X5WebView.this.callHandler(callbackName, new Object[]{queryString}, new OnReturnValue() {
                        @Override
                        public void onValue(Object retValue) {
                            handleResult((String) retValue);
                        }

                        public void handleResult(String paramString) {
                            LogUtils.d("x5webview", "requestH5CallbackName callHandler");
                        }
                    });
                } else if (TextUtils.equals(callupType, "URLScheme")) {
                    X5WebView.this.evaluateJavascript("javascript:" + callbackName + "('" + queryString + "')", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String) value);
                        }

                        public void handleResult(String paramString) {
                            LogUtils.d("x5webview", "requestH5CallbackName");
                            if (!TextUtils.isEmpty(paramString))
                                LogUtils.d("x5webview", "requestH5CallbackName onReceiveValue =" + paramString);
                        }
                    });
                } else {// 两种模式都支持
                    X5WebView.this.callHandler(callbackName, new Object[]{queryString}, new OnReturnValue() {
                        @Override
                        public void onValue(Object retValue) {
                            handleResult((String) retValue);
                        }

                        public void handleResult(String paramString) {
                            LogUtils.d("x5webview", "requestH5CallbackName callHandler");
                        }
                    });

                    X5WebView.this.evaluateJavascript("javascript:" + callbackName + "('" + queryString + "')", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String) value);
                        }

                        public void handleResult(String paramString) {
                            LogUtils.d("x5webview", "requestH5CallbackName");
                            if (!TextUtils.isEmpty(paramString))
                                LogUtils.d("x5webview", "requestH5CallbackName onReceiveValue =" + paramString);
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives each page title passed to onReceivedTitle.
     */
    public interface OnReceiveTitleListener {
        void receiveUrlTitle(String paramString);
    }


    //---------dsbridge---------

    private JavascriptCloseWindowListener closeWindowListener = null;
    /**
     * Native object exposed to JavaScript as "_dsbridge" on API 17 and above.
     */
    private InnerJavascriptInterface innerInterface = new InnerJavascriptInterface();
    /**
     * Maps a namespace to the object whose annotated methods the page may call. The empty string
     * is the default namespace, and the internal object lives under "_dsb".
     */
    private Map<String, Object> javascriptObjects = new HashMap<>();
    /**
     * Posts work to the main looper for runOnMainThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * While non-null, callHandler queues messages here instead of sending them.
     * flushPendingMessages sends them in order and sets the field back to null.
     */
    private ArrayList<NativeCallMessage> pendingMessages;
    /**
     * Return handlers keyed by callback id. Entries are removed only when returnValue reports
     * complete.
     */
    Map<Integer, OnReturnValue> callbacks = new HashMap<>();
    /**
     * Next callback id; it starts at 0 and is incremented under callHandler's lock.
     */
    int messageCounter = 0;

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        this.closeWindowListener = listener;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    /**
     * dsbridge js交互
     */
    private void addInternalJavascriptObject() {
        // Object registered under "_dsb" that answers the page's bridge plumbing calls.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public boolean hasNativeMethod(Object args) throws JSONException {
                JSONObject jsonObject = (JSONObject) args;
                String methodName = jsonObject.getString("name").trim();
                String type = jsonObject.getString("type").trim();
                String[] methodNameStr = splitLastDot(methodName);
                Object objectForKey = javascriptObjects.get(methodNameStr[0]);
                if (objectForKey != null) {
                    Class<?> clazz = objectForKey.getClass();
                    Method method = null;
                    boolean asyn = false;
                    try {
                        method = clazz.getMethod(methodNameStr[1], new Class[]{Object.class, CompletionHandler.class});
                        asyn = true;
                    } catch (Exception e) {
                        try {
                            method = clazz.getMethod(methodNameStr[1], new Class[]{Object.class});
                        } catch (Exception ex) {

                        }
                    }
                    if (method != null) {
                        JavascriptInterface annotation = method.getAnnotation(JavascriptInterface.class);
                        if (annotation != null) {
                            if (("all".equals(type)) || (asyn && "asyn".equals(type)) || (!asyn && "syn".equals(type))) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }


            @JavascriptInterface
            public String closePage(Object args) throws JSONException {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (closeWindowListener == null || closeWindowListener.onClose()) {
                            Context context = getContext();
                            if (context instanceof Activity) {
                                ((Activity) context).onBackPressed();
                            }
                        }
                    }
                });
                return null;
            }


            @JavascriptInterface
            public void disableJavascriptDialogBlock(Object args) throws JSONException {
                JSONObject jsonObject = (JSONObject) args;
                javascriptDialogBlock = !jsonObject.getBoolean("disable");
            }


            @JavascriptInterface
            public void dsinit(Object args) {
                flushPendingMessages();
            }


            @JavascriptInterface
            public void returnValue(final Object args) throws JSONException {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = (JSONObject) args;
                        try {
                            int id = jsonObject.getInt("id");
                            boolean complete = jsonObject.getBoolean("complete");
                            OnReturnValue f = callbacks.get(id);
                            Object data = null;
                            if (jsonObject.has("data")) {
                                data = jsonObject.get("data");
                            }
                            if (f != null) {
                                f.onValue(data);
                                if (complete) {
                                    callbacks.remove(id);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "_dsb");
    }

    /**
     * Synchronized so each message gets a unique id: the first call gets 0 and the next gets 1. A
     * null handler still sends the message but registers nothing for its reply.
     */
    public synchronized <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        NativeCallMessage nativeCallMessage = new NativeCallMessage(method, messageCounter++, args);
        if (handler != null) {
            callbacks.put(nativeCallMessage.callbackId, handler);
        }
        if (pendingMessages != null) {
            pendingMessages.add(nativeCallMessage);
        } else {
            sendMessageToWeb(nativeCallMessage);
        }
    }

    /**
     * A null args becomes an empty array. Args are serialised once into a JSON array string, so
     * for args {"x"} the data field holds the string "[\"x\"]" rather than a nested array.
     */
    class NativeCallMessage {
        public NativeCallMessage(String methodName, int CallbackId, Object[] args) {
            args = args == null ? new Object[0] : args;
            argsJson = new JSONArray(Arrays.asList(args)).toString();
            callbackId = CallbackId;
            method = methodName;
        }

        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", method);
                jsonObject.put("callbackId", callbackId);
                jsonObject.put("data", argsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        public String method;
        public String argsJson = null;
        public int callbackId;
    }

    /**
     * Exposed as "_dsbridge". It does not look at javascriptObjects; it only acts on
     * "jsBridgeToCallAppFunc". For that name it parses argStr as H5BaseResponse and launches the
     * bean's data as a scheme on the main thread. It returns argStr for every method name.
     */
    class InnerJavascriptInterface {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            LogUtils.i("x5webview", "InnerJavascriptInterface_methodName=" + methodName);
            LogUtils.i("x5webview", "InnerJavascriptInterface_argStr=" + argStr);
            if (methodName.equals("jsBridgeToCallAppFunc")) {
                final H5BaseResponse bean = GsonUtils.fromJson(argStr, H5BaseResponse.class);
                if (bean != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            goToScheme(bean.getData());
                        }
                    });
                }
            }
            return argStr;
        }
    }

    /**
     * "a.b.c" gives ["a.b", "c"]. A name without a dot gives ["", name], which matches the default
     * namespace that addJavascriptObject uses for null.
     */
    private String[] splitLastDot(String fullName) {
        String[] result = new String[]{"", fullName};
        int index = fullName.lastIndexOf('.');
        if (index != -1) {
            result[0] = fullName.substring(0, index);
            result[1] = fullName.substring(index + 1);
        }
        return result;
    }

    /**
     * On the main thread the runnable runs at once, before the caller continues. From any other
     * thread it is posted and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Volatile because it is written from the JavaScript bridge thread.
     */
    private volatile boolean javascriptDialogBlock = true;

    /**
     * Synchronized with callHandler, so no message can be added while the queue is drained.
     * Nulling the list makes later calls go straight to the page.
     */
    private synchronized void flushPendingMessages() {
        if (pendingMessages != null) {
            for (NativeCallMessage message : pendingMessages) {
                sendMessageToWeb(message);
            }
            pendingMessages = null;
        }
    }

    /**
     * Wraps the message JSON in a call to window._handleMessageFromNative.
     */
    private void sendMessageToWeb(NativeCallMessage message) {
        String jsCommand = String.format("window._handleMessageFromNative(%s)", message.toString());
        evaluateJavascript(jsCommand);
    }

    /**
     * One-argument overload that can be called from any thread. It moves the work to the main
     * thread and ignores the script's result.
     */
    public void evaluateJavascript(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                runJavascript(script);
            }
        });
    }

    /**
     * From KitKat on it evaluates the script without a callback. Older versions load it as a
     * "javascript:" URL instead.
     */
    private void runJavascript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, null);
        } else {
            super.loadUrl("javascript:" + script);
        }
    }

    /**
     * 添加js交互接口
     **/
    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace is stored as "". A null object is ignored, and a second object under
        // the same namespace replaces the first, including "_dsb".
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javascriptObjects.put(namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        // A null namespace removes the default "" entry.
        if (namespace == null) {
            namespace = "";
        }
        javascriptObjects.remove(namespace);
    }

    /**
     * Returning true lets closePage go on to onBackPressed; returning false keeps the page open.
     */
    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }

    /**
     * Loads every requested URL in the same view and reports it as handled.
     */
    private WebViewClient defaultClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
