/*
 * Base for one stage of a chain that picks a working API host. A subclass fills parses and starts
 * them, and each parse reports back through switchHostSuccess or switchHostFail. The first success
 * across all stages is guarded by a shared lock and the static flag; it resets the API base, saves
 * the host and posts the version response. When every parse of a stage has failed, the next stage
 * runs.
 */
package com.dorratia.im.switchhost;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.livedata.SwitchHostSuccessLiveData;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.parse.LastSuccessApiHostParse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 切换域名
 */

public abstract class AbsSwitchHost {
    private static final String TAG = AbsSwitchHost.class.getSimpleName();
    /**
     * Shared by every stage and instance; once true, later successes and failures are ignored
     * until ApiHostManager.initHost sets it back to false.
     */
    public static volatile Boolean switchHostSuccess = false; //是否成功过

    private static final Object SWITCH_HOST_LOCK = new Object();

    /**
     * Counts failed parses of this stage; the stage is exhausted when the count equals
     * parses.size().
     */
    volatile AtomicInteger failCount = new AtomicInteger(0);
    List<AbsHostParse> parses;
    AbsSwitchHost nextSwitchHost;

    public void setNextSwitchHost(AbsSwitchHost nextSwitchHost) {
        this.nextSwitchHost = nextSwitchHost;
    }

    public void switchHostSuccess(AbsHostParse success) {
        synchronized (SWITCH_HOST_LOCK) {
            if (!switchHostSuccess) {//第一次成功
                LogUtils.i(TAG, "switchHostSuccess: " + success.getApiHost());
                ApiConstants.resetAPI(success.getApiHost());//重置域名操作
                // Saves ApiConstants.HOST as left by resetAPI, which LastSuccessApiHostParse reads
                // back on the next start.
                SPUtils.getInstance().put(LastSuccessApiHostParse.LAST_SUCCESS_HOST, ApiConstants.HOST);
                SwitchHostSuccessLiveData.getInstance().postValue(success.versionResponse);
                reportLaunch();//上报
            }
            switchHostSuccess = true;
        }
    }

    public void switchHostFail(AbsHostParse fail) {
        synchronized (SWITCH_HOST_LOCK) {
            if (switchHostSuccess) {//成功过就不在失败
                return;
            }
        }
        ApiHostManager.getInstance().parseFail();
        // Only the failure that makes the count equal the list size moves on; with 3 parses, the
        // third failure calls the next stage once.
        if (failCount.addAndGet(1) == parses.size()) {//所有的都执行完了,执行下一步
            if (nextSwitchHost != null) {
                nextSwitchHost.switchHost();
                LogUtils.i(TAG, "执行下一步");
            }
        }
    }

    /**
     * 切换域名
     */
    public abstract void switchHost();

    private void reportLaunch() {
        // 上报
        ApiUtils.reportLaunch(Utils.getApp(), new DefaultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                LogUtils.i("imdata", "launch_report_上报成功");
            }

            @Override
            public void onFail(BaseResponse<Object> response) {
                super.onFail(response);
                LogUtils.i("imdata", "launch_report_上报失败");
            }
        });
    }
}
