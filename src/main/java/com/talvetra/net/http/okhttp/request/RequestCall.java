/*
 * Pairs a built OkHttp Request with the caller's id and starts it through OkHttpUtils.execute. The
 * id comes back in every Callback method, so one callback can tell concurrent requests apart.
 */
package com.talvetra.net.http.okhttp.request;

import com.talvetra.net.http.okhttp.OkHttpUtils;
import com.talvetra.net.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public int getId() {
        return id;
    }

    public <T> void execute(Callback<T> callback) {
        OkHttpUtils.execute(this, callback);
    }
}
