/*
 * Builds a POST RequestCall whose body is a form-encoded FormBody holding every param in insertion
 * order.
 */
package com.talvetra.net.http.okhttp.builder;

import com.talvetra.net.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** A POST whose params travel as a form. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty string, so the key is still present, e.g. {"a":
            // null} is sent as a=.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return new RequestCall(new Request.Builder().url(url).post(form.build()).build(), id);
    }
}
