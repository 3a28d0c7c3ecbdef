/*
 * Last stage: builds one parse per entry of BlogApiHostParse.defaultBlogAddress and starts an
 * asynchronous lookup for each. A found address replaces the parse's host and is passed to
 * ApiHostManager.parseSuccess. A failed lookup counts toward this stage's failures.
 */
package com.dorratia.im.switchhost;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.parse.BlogApiHostParse;

import java.util.ArrayList;

/**
 * 域名切换处理类
 */

public class BlogApiHostChain extends AbsSwitchHost {

    @Override
    public void switchHost() {
        LogUtils.i("BlogApiHostChain", "switchHost start");
        if (!NetworkUtils.isConnected()) {
            return;
        }
        // Rebuilt on every run, so a rerun from the network listener starts with a fresh list.
        parses = new ArrayList<>(BlogApiHostParse.defaultBlogAddress.length);
        for (int i = 0; i < BlogApiHostParse.defaultBlogAddress.length; i++) {
            BlogApiHostParse parse = new BlogApiHostParse(BlogApiHostParse.defaultBlogAddress[i]);
            // Entries with an empty host are skipped before being added, so only started lookups
            // count toward parses.size().
            if (TextUtils.isEmpty( parse.getApiHost())) {
                continue;
            }
            parses.add(parse);
            parse.setSwitchHost(this);
            parse.getApiHostAsync(new AbsHostParse.ApiHostParseListener() {
                @Override
                public void onSuccess(String httpAddress) {
                    // The host from the lookup overrides the one built from the address before
                    // success is reported.
                    parse.replaceApiHost(httpAddress);
                    LogUtils.i("BlogApiHostChain", "switchHost: " + parse.getApiHost());
                    ApiHostManager.getInstance().parseSuccess(parse);
                }

                @Override
                public void onFailed() {
                    switchHostFail(parse);
                }
            });
        }
    }

    @Override
    public void switchHostSuccess(AbsHostParse success) {
        super.switchHostSuccess(success);
        LogUtils.i("BlogApiHostChain", "switchHostSuccess: " + success.getApiHost());
    }

    @Override
    public void switchHostFail(AbsHostParse fail) {
        super.switchHostFail(fail);
        LogUtils.i("BlogApiHostChain", "switchHostFail: " + fail.getApiHost());
    }
}
