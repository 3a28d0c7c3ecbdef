/*
 * First stage: checks the host saved after the last success. An empty saved host fails at once,
 * and with a single parse in the list this moves straight to the default stage. Otherwise the host
 * goes to ApiHostManager.parseSuccess.
 */
package com.dorratia.im.switchhost;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.parse.LastSuccessApiHostParse;

import java.util.ArrayList;

/**
 * 域名切换处理类
 */

public class LastSuccessApiHostChain extends AbsSwitchHost {

    @Override
    public void switchHost() {
        LogUtils.i("LastSuccessApiHostChain", "switchHost start");
        if (!NetworkUtils.isConnected()) {
            return;
        }
        // Size 1 means one failure makes failCount equal parses.size() and triggers the next
        // stage.
        parses = new ArrayList<>(1);
        //上次地址拿去连接一遍
        AbsHostParse parse = new LastSuccessApiHostParse();
        parses.add(parse);
        parse.setSwitchHost(this);
        // getApiHost also runs the install-type migration, so a host it wiped shows up here as
        // empty.
        if (TextUtils.isEmpty(parse.getApiHost())) {
            switchHostFail(parse);//失败,到下一步
            return;
        }
        LogUtils.i("LastSuccessApiHostChain", "switchHost: " + parse.getApiHost());
        ApiHostManager.getInstance().parseSuccess(parse);
    }

    @Override
    public void switchHostSuccess(AbsHostParse success) {
        super.switchHostSuccess(success);
        LogUtils.i("LastSuccessApiHostChain", "switchHostSuccess: " + success.getApiHost());
    }

    @Override
    public void switchHostFail(AbsHostParse fail) {
        super.switchHostFail(fail);
        LogUtils.i("LastSuccessApiHostChain", "switchHostFail: " + fail.getApiHost());
    }
}
