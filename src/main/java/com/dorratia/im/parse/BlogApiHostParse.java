/*
 * Turns a blog page into an API host. The page at the blog address is fetched with OkHttp, and the
 * first http or https origin found in its text is reported to the listener. getApiHost returns the
 * blog address itself until replaceApiHost swaps in another host.
 */
package com.dorratia.im.parse;

import com.talvetra.net.http.okhttp.OkHttpUtils;
import com.talvetra.net.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 博客域名解析: a page of the shipped blog list that names the API host.
 */
public class BlogApiHostParse extends AbsHostParse {

    public static final String[] defaultBlogAddress = hostSetting("blog.addresses");

    /**
     * Matches the scheme, the host and an optional port, and stops before any path, so a match
     * never ends in a slash or carries a query.
     */
    private static final Pattern HOST = Pattern.compile("https?://[A-Za-z0-9.\\-]+(:\\d+)?");

    private final String blogAddress;
    private String apiHost;

    public BlogApiHostParse(String blogAddress) {
        this.blogAddress = blogAddress;
        this.apiHost = blogAddress;
    }

    @Override
    public String getApiHost() {
        return apiHost;
    }

    public void replaceApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    @Override
    public void getApiHostAsync(ApiHostParseListener listener) {
        OkHttpUtils.get().url(blogAddress).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                listener.onFailed();
            }

            @Override
            public void onResponse(String page, int id) {
                // A null page is matched as empty text, which ends in onFailed just like a page
                // without any host.
                Matcher matcher = HOST.matcher(page == null ? "" : page);
                if (matcher.find()) {
                    listener.onSuccess(matcher.group());
                } else {
                    listener.onFailed();
                }
            }
        });
    }
}
