/*
 * Returns the API host saved after the last successful switch, read from SPUtils preferences. Each
 * getApiHost call first runs the install-type migration, which can wipe that saved host; the
 * asynchronous lookup has an empty body.
 */
package com.dorratia.im.parse;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 上次成功地址解析
 */
public class LastSuccessApiHostParse extends AbsHostParse {

    public static final String LAST_SUCCESS_HOST = "last_success_host";
    public static final String LAST_INSTALL_TYPE = "last_install_type";

    private String apiHost = "";

    @Override
    public String getApiHost() {
        migrateInstallType();
        String lastSuccessHost = SPUtils.getInstance().getString(LAST_SUCCESS_HOST, "");
        if (!TextUtils.isEmpty(lastSuccessHost)) {
            // An empty saved value leaves apiHost as it was, so a fresh instance returns an empty
            // string.
            apiHost = lastSuccessHost;
        }
        return apiHost;
    }
    
    private void migrateInstallType() {
        int installType = SPUtils.getInstance().getInt(LAST_INSTALL_TYPE, 0);
        // 安装类型为 1 时清空上次成功的地址
        if (installType != 0 ) {
            if (installType == 1) {
                SPUtils.getInstance().put(LAST_SUCCESS_HOST, "");
            } 
        } 
        // Writing 2 every time means the wipe for type 1 happens on the first call only, since
        // later calls read 2.
        SPUtils.getInstance().put(LAST_INSTALL_TYPE, 2);
    }

    @Override
    public void getApiHostAsync(ApiHostParseListener listener) {

    }


}
