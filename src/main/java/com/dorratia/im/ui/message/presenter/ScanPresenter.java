/*
 * Resolves a scanned string by requesting it as a URL with OkHttp, turning the query parameters of
 * the final request URL into JSON, and passing that JSON or a failure to the view on the main
 * thread.
 */
package com.dorratia.im.ui.message.presenter;

import android.text.TextUtils;

import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.contract.ScanContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScanPresenter extends BaseMvpPresent<ScanContract.View> implements ScanContract.Present {

    private RxAppCompatActivity activity;

    public ScanPresenter(RxAppCompatActivity activity, ScanContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void scanResultDispose(String result) {
        // The request runs asynchronously and its result is handed back through the emitter, whose
        // outcome is routed to onScanSuccess or onScanError.
        Observable.create(emitter -> fetchScanResult(result, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) ->
                                onScanSuccess((String) response),
                        e -> onScanError(e)
                );
    }

    /**
     * The parameter named activity is the emitter, and each result or error of the call goes to
     * it.
     */
    private void fetchScanResult(String url, ObservableEmitter activity) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // A new client is built for each scan rather than shared.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("ScanPresenter", "onFailure:" + e);
                activity.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the URL of the request is used, so the body is closed unread.
                response.close();
                // response.request() is the last request made, so the URL here is the one reached
                // after any redirects, not the scanned string.
                String params = response.request().url().toString();
                // For example, a final URL ending in ?a=1&b=2 yields parameters a and b, which are
                // serialised into one JSON object.
                Map<String, Object> parameters = StringUtil.getParameters(params);
                String json = StringUtil.mapToJson(parameters);
                if (!TextUtils.isEmpty(json)) {
                    activity.onNext(json);
                } else {
                    activity.onError(null);
                }
            }
        });
    }

    private void onScanSuccess(String json) throws Exception {
        // Runs on the main thread because of observeOn, so the view can update directly.
        mvpView.scanResultDisposeSuccess(json);
    }

    private void onScanError(Throwable e) throws Exception {
        // Both network failures and an empty JSON result end up here, so the view gets one failure
        // callback for either.
        LogUtils.e("ScanPresenter", "scanResultDispose:" + e);
        mvpView.scanResultDisposeFail();
    }
}
