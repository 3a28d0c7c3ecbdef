/*
 * Builds a GET RequestCall by appending each param to the URL's query string in insertion order,
 * with Uri encoding keys and values.
 */
package com.talvetra.net.http.okhttp.builder;

import android.net.Uri;

import com.talvetra.net.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

/** A GET whose params travel in the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // buildUpon keeps any query already in url, and the params are appended after it.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return new RequestCall(new Request.Builder().url(builder.build().toString()).get().build(), id);
    }
}
