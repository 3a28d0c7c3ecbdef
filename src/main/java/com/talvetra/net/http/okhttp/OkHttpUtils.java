/*
 * Runs requests from GetBuilder or PostFormBuilder on one shared OkHttpClient and hands each
 * outcome to a Callback through a main-thread Handler. execute posts onBefore and enqueues the
 * call. On OkHttp's worker thread it then either posts onError, or runs parseNetworkResponse there
 * and posts onResponse with the result. The body is closed after parsing, whether parsing
 * succeeded or not.
 */
package com.talvetra.net.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.talvetra.net.http.okhttp.builder.GetBuilder;
import com.talvetra.net.http.okhttp.builder.PostFormBuilder;
import com.talvetra.net.http.okhttp.callback.Callback;
import com.talvetra.net.http.okhttp.request.RequestCall;
import com.talvetra.net.http.okhttp.utils.OkHttpLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A small builder over OkHttp whose callbacks run on the main thread.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper; FileCallBack posts its progress through this same Handler via
     * getMainHandler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static <T> void execute(RequestCall requestCall, final Callback<T> callback) {
        final int id = requestCall.getId();
        // Posted rather than called, so onBefore runs on the main thread from any caller thread,
        // and it is queued before the request starts.
        MAIN.post(() -> callback.onBefore(requestCall.getRequest(), id));
        CLIENT.newCall(requestCall.getRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpLog.e(String.valueOf(e));
                // A transport failure has no response, so onError receives null for it.
                MAIN.post(() -> callback.onError(call, null, e, id));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException with the code, e.g. 404 gives
                    // "request failed, response's code is : 404", and the body is not parsed.
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("request failed, response's code is : " + response.code());
                        MAIN.post(() -> callback.onError(call, response, e, id));
                        return;
                    }
                    // Parsing runs on OkHttp's thread, so body reads and file writes stay off the
                    // main thread. Any exception it throws is posted to onError.
                    T result = callback.parseNetworkResponse(response, id);
                    MAIN.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(call, response, e, id));
                } finally {
                    // This runs before the posted callbacks do, so they cannot read the body
                    // themselves; only the parsed result reaches them.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public static Handler getMainHandler() {
        return MAIN;
    }
}
