/*
 * Second stage: tries the built-in default hosts in the order ApiHostUtils.shuffleStrArr returns.
 * Each non-empty host is handed straight to ApiHostManager.parseSuccess, with no lookup done in
 * this class. setSwitchHost links each parse to this stage for its outcome.
 */
package com.dorratia.im.switchhost;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.talvetra.net.http.api.ApiHostUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.parse.DefaultApiHostParse;

import java.util.ArrayList;

/**
 * 域名切换处理类
 */

public class DefaultApiHostChain extends AbsSwitchHost {

    @Override
    public void switchHost() {
        LogUtils.i("DefaultApiHostChain", "switchHost start");
        if (!NetworkUtils.isConnected()) {
            return; //无网,没法切
        }
        //用内置默认域名进行连接
        String[] defaultHostAddress = ApiHostUtils.shuffleStrArr(DefaultApiHostParse.defaultHostAddress);
        parses = new ArrayList<>(defaultHostAddress.length);
        for (int i = 0; i < defaultHostAddress.length; i++) {
            DefaultApiHostParse parse = new DefaultApiHostParse(defaultHostAddress[i]);
            parse.setSwitchHost(this);
            // Added before the empty check, so empty hosts still count toward the size that
            // switchHostFail compares against.
            parses.add(parse);
            if (TextUtils.isEmpty(parse.getApiHost())) {
                continue;
            }
            LogUtils.i("DefaultApiHostChain", "switchHost: " + parse.getApiHost());
            // Called once per non-empty host, so several parses can be in flight at once; the
            // shared flag lets only the first success apply.
            ApiHostManager.getInstance().parseSuccess(parse);
        }
    }

    @Override
    public void switchHostSuccess(AbsHostParse success) {
        super.switchHostSuccess(success);
        LogUtils.i("DefaultApiHostChain", "switchHostSuccess: " + success.getApiHost());
    }

    @Override
    public void switchHostFail(AbsHostParse fail) {
        super.switchHostFail(fail);
        LogUtils.i("DefaultApiHostChain", "switchHostFail: " + fail.getApiHost());
    }
}
