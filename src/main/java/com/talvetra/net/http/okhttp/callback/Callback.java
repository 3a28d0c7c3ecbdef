package com.talvetra.net.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** The calls OkHttpUtils makes on the main thread, and the parse it makes off it. */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** The text a caller shows for a failure: the HTTP status where there is one, else the cause. */
    public String validateError(Exception e, Response response) {
        if (response != null) {
            return "HTTP " + response.code() + " " + response.message();
        }
        return e == null ? "" : String.valueOf(e.getMessage());
    }
}
