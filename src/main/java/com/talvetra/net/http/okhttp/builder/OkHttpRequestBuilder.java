/*
 * Shared state for the request builders: the URL, an id handed back to each callback, and
 * insertion-ordered params. The self-typed T lets the chained setters return the concrete builder.
 */
package com.talvetra.net.http.okhttp.builder;

import com.talvetra.net.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected int id;
    protected Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /**
     * Merges rather than replaces: a repeated key takes the later value, and null is ignored.
     */
    public T params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (T) this;
    }

    public abstract RequestCall build();
}
