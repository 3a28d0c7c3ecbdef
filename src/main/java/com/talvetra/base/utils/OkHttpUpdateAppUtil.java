/*
 * Adapts the update library's HttpManager interface to the in-house OkHttpUtils request builders,
 * so the update flow can run its GET, form-POST and file-download requests over OkHttp. Each
 * method builds one request, runs it asynchronously and relays the builder callbacks to the
 * caller's Callback or FileCallback. Failures pass through validateError with the exception and
 * response before reaching the caller. The class holds no state, so one instance can serve any
 * number of requests.
 */
package com.talvetra.base.utils;

import com.talvetra.net.http.okhttp.OkHttpUtils;
import com.talvetra.net.http.okhttp.builder.GetBuilder;
import com.talvetra.net.http.okhttp.builder.PostFormBuilder;
import com.talvetra.net.http.okhttp.callback.FileCallBack;
import com.talvetra.net.http.okhttp.callback.StringCallback;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each method returns right after queuing its request, and results arrive only through the
 * callback it was given.
 */
public class OkHttpUpdateAppUtil implements HttpManager {
    /**
     * @param url
     * @param params   请求的参数
     * @param callback
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callback) {
        ((GetBuilder) OkHttpUtils.get()
                .url(url))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // The request id is dropped because the update library's callback has no
                    // parameter for it.
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // The caller gets the value validateError builds from the exception and
                        // the response, not the raw exception.
                        callback.onError(validateError(e, response));
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        // The body is passed on as the raw string, without parsing.
                        callback.onResponse(result);
                    }
                });

    }

    /**
     * @param url
     * @param params   请求的参数
     * @param callback
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callback) {
        ((PostFormBuilder) OkHttpUtils.post()
                .url(url))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // Mirrors asyncGet, except that params are sent as form fields of a POST.
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // Errors are converted the same way as in asyncGet.
                        callback.onError(validateError(e, response));
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        callback.onResponse(result);
                    }
                });
    }

    /**
     * @param url
     * @param path     文件保存路径
     * @param fileName 文件名
     * @param callback
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // The download is a plain GET with no query params. FileCallBack is built with the target
        // directory and file name, and its onResponse receives the resulting File.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {

                    @Override
                    public void onBefore(Request request, int id) {
                        // The super call runs before the caller is notified, so the base
                        // callback's own pre-request step still happens.
                        super.onBefore(request, id);
                        callback.onBefore();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress and total are passed on unchanged, with the scale FileCallBack
                        // gives them.
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // Download failures go through the same validateError conversion as the
                        // string requests.
                        callback.onError(validateError(e, response));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.onResponse(response);
                    }

                });
    }
}
