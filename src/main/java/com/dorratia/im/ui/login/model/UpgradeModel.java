/*
 * Checks the server for the current app version and uses the same response to confirm that an API
 * host works. The reply is decrypted when it carries a "responseData" field, then parsed into a
 * version response. A parsed body is stored on the host parser and its config values are applied:
 * picture domain, sensitive-word settings, OSS, Agora and crash reporting. The host switcher is
 * then told the host worked, or the code falls through to the upgrade decision. An empty body or a
 * network error reports host failure instead.
 */
package com.dorratia.im.ui.login.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.alioss.OssConfig;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.utils.OkHttpUpdateAppUtil;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.base.utils.SignUtil;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.lib_im.constants.IMConstant;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.ThirdConfigResponse;
import com.talvetra.net.http.utils.DESUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.dorratia.encrypt.LibEncrypt;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.switchhost.AbsSwitchHost;
import com.tencent.bugly.crashreport.CrashReport;
import com.vector.update_app.HttpManager;

import java.util.HashMap;

public class UpgradeModel {
    public static final String UPGRADE_FORCE = "1"; //强制升级
    public static final String UPGRADE_NOTIFY = "2";//升级提醒
    public static final String UPGRADE_SUGGEST = "3";//升级建议（非强制）
    public static final String UPGRADE_NONE = "4";//无需升级
    /**
     * Per-instance guard so CrashReport.initCrashReport runs at most once for this model, even
     * when several version responses arrive.
     */
    private boolean crashReportInited = false;
    /**
     * upgradeStatus receives one of the four UPGRADE_* codes together with the Android version
     * entry and its download URL.
     */
    public interface UpgradeCallBack{
        void upgradeStatus(GetVersionResponse.VersionEntity version, String status, String url);

        void showRedPoint(boolean show);

    }
    public void getUpgradeVersion(final UpgradeCallBack callBack, final AbsHostParse absHostParse){
        OkHttpUpdateAppUtil okHttpUpdateAppUtil = new OkHttpUpdateAppUtil();
        HashMap<String, String> params = new HashMap<>();
        // The endpoint is joined onto the host under test, so each call also probes whether that
        // host can be reached.
        String url = ApiConstants.getHost(absHostParse.getApiHost()) +"core/heart/getVersion";
        LogUtils.i("UpgradeModel", "getUpgradeVersion: "+url);
        okHttpUpdateAppUtil.asyncGet(url, SignUtil.commonParam(params, "core/heart/getVersion"), new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                LogUtils.i("UpgradeModel", "getVersion="+result);
                //这里解析data
                String jsonObject = JSON.parseObject(result).getString("responseData");
                String decodeData_result = result;
                if(!TextUtils.isEmpty(jsonObject)){
                    decodeData_result = DESUtil.getInstance().desDecode(jsonObject,
                            LibEncrypt.getThirdConfigEncryptKey(Utils.getApp()));
                    LogUtils.i("UpgradeModel","decodeData_result="+decodeData_result);
                }

                BaseResponse<GetVersionResponse> response = GsonUtils.fromJson(decodeData_result,new TypeToken<BaseResponse<GetVersionResponse>>(){}.getType());
                AbsSwitchHost absSwitchHost = absHostParse.getSwitchHost();
                // A response with data counts as the host answering, even if its code is not
                // success; only a missing body or missing data marks the host as failed.
                if(response!=null&&response.getData()!=null){
                    absHostParse.versionResponse = response;
                    applyVersionInfo(response);
                    // With a success code and a switcher, only host success is reported and the
                    // upgrade decision is skipped.
                    if(response.getCode() == DefaultObserver.StatusCode.SUCCESS.getCode() && absSwitchHost!=null){
                        absSwitchHost.switchHostSuccess(absHostParse);
                        return;
                    }
                    if(absSwitchHost!=null){
                        // This static flag is shared across all hosts, so once any host has
                        // succeeded, later answers neither re-report success nor trigger the
                        // upgrade callback.
                        if(AbsSwitchHost.switchHostSuccess){ //如果已经切换成功，则不回调
                            return;
                        }
                        absSwitchHost.switchHostSuccess(absHostParse);
                    }
                    // Reached when there is no switcher, or when the first non-success answer has
                    // just been reported as host success.
                    dealUpgradeCallBack(callBack,response);
                }else{
                    if (absSwitchHost != null) {
                        absSwitchHost.switchHostFail(absHostParse);
                    }
                }
            }

            @Override
            public void onError(String result) {
                AbsSwitchHost absSwitchHost = absHostParse.getSwitchHost();
                  LogUtils.i("zjz","测试host失败，需要切换host==== "+result);
                if (absSwitchHost != null) {
                    absSwitchHost.switchHostFail(absHostParse);
                }
            }
        });
    }

    private  void applyVersionInfo(BaseResponse<GetVersionResponse>response){
        if(response!=null&&response.getData()!=null){
            UserInfoUtil.setPictureDomain(response.getData().pictureDomain);
            UserInfoUtil.setSensitiveFlag(response.getData().sensitiveFlag);
            SensitiveWordsUtils.getInstance().
                    init(Utils.getApp(), response.getData().sensitiveWorldUrl);
            applyThirdConfig(response.getData().third);
        }
    }

    private void applyThirdConfig(String third){
        if(TextUtils.isEmpty(third)){
            return;
        }
        // Same key lookup as the responseData decode, but keyed from BaseApplication's context.
        String decrypt_third = DESUtil.getInstance().desDecode(third,
                LibEncrypt.getThirdConfigEncryptKey(BaseApplication.getApp()));
        // 解密后的第三方配置含有密钥，不输出内容
        LogUtils.i("UpgradeModel","decrypt_third received");
        ThirdConfigResponse thirdConfigResponse = GsonUtils.fromJson(decrypt_third,ThirdConfigResponse.class);
        if(thirdConfigResponse==null){
            return;
        }
        // OSS settings and the Agora app id are overwritten on every parsed third config; only
        // crash reporting is initialised once.
        OssConfig.setOssConfig(thirdConfigResponse);
        IMConstant.AGORA_APP_ID=thirdConfigResponse.agoraAppId;
        if(!crashReportInited){
            CrashReport.initCrashReport(BaseApplication.getApp(),
                    thirdConfigResponse.buglyId,true);
            crashReportInited = true;
        }
    }

    public static void dealUpgradeCallBack(UpgradeCallBack callBack, BaseResponse<GetVersionResponse> response)  {
        if (callBack == null)
            return;
        if (response == null || response.getData() == null) {

            return;
        }
        if(response.getData().invalid){ //已经处理过，不再重复回调
            return;
        }
        // Marked before the Android check, so a response without Android info is also never
        // processed twice.
        response.getData().invalid = true;
        if (response.getData() == null || response.getData().android == null) {
            //没有安卓版本信息
        } else {
            String presentVersion = AppUtils.getAppVersionName();
            // compareVersion is negative when the installed version is lower. With minVersion 1.0,
            // notifyVersion 1.5 and curVersion 2.0: installed 0.9 gives FORCE, 1.5 gives NOTIFY,
            // 1.8 gives SUGGEST and 2.0 gives NONE. The branches are tested in order, so the first
            // match wins.
            if (StringUtil.compareVersion(presentVersion, response.getData().android.minVersion) < 0) {
               // 强制更新：低于最低版本
                callBack.upgradeStatus(response.getData().android, UPGRADE_FORCE, response.getData().android.downloadUrl);
            } else if (StringUtil.compareVersion(presentVersion, response.getData().android.minVersion) >= 0 && StringUtil.compareVersion(presentVersion, response.getData().android.notifyVersion) <= 0) {
               // 升级提醒
                callBack.upgradeStatus(response.getData().android, UPGRADE_NOTIFY, response.getData().android.downloadUrl);
            } else if (StringUtil.compareVersion(presentVersion, response.getData().android.notifyVersion) > 0 && StringUtil.compareVersion(presentVersion, response.getData().android.curVersion) < 0) {
               // 升级建议（非强制）
                callBack.upgradeStatus(response.getData().android, UPGRADE_SUGGEST, response.getData().android.downloadUrl);
            } else {
               // 无需升级
                callBack.upgradeStatus(response.getData().android, UPGRADE_NONE, response.getData().android.downloadUrl);
            }

            // The red dot depends only on curVersion, apart from the status chosen above;
            // installed 1.8 against curVersion 2.0 shows it.
            if (StringUtil.compareVersion(presentVersion, response.getData().android.curVersion) < 0) {
               // 红点显示
               callBack.showRedPoint(true);
            } else {
               // 红点不显示
                callBack.showRedPoint(false);
            }
        }
    }


}
