/*
 * A host that needs no lookup. getApiHostAsync passes the stored host straight to the listener's
 * onSuccess on the calling thread, and never calls onFailed.
 */
package com.dorratia.im.parse;

/**
 * 内置域名解析: a host of the shipped built-in list.
 */
public class DefaultApiHostParse extends AbsHostParse {

    public static final String[] defaultHostAddress = hostSetting("default.hosts");

    private final String apiHost;

    public DefaultApiHostParse(String apiHost) {
        this.apiHost = apiHost;
    }

    @Override
    public String getApiHost() {
        return apiHost;
    }

    @Override
    public void getApiHostAsync(ApiHostParseListener listener) {
        listener.onSuccess(apiHost);
    }
}
