package com.dorratia.im.helper;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.utils.ActivityManagerUtil;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.manager.MqttTopicManager;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.Map;

/**
 * 退出登录: ends the session on the server, then leaves the account as MainActivity's
 * logoutAndExit does and opens the login screen.
 */
public class ExitLoginHelper {

    /**
     * @param dbDeleted true when the caller has already deleted the message database
     */
    public static void exitLogin(RxAppCompatActivity activity, boolean dbDeleted) {
        // The connection is closed first, while it is still up: once the server has ended the
        // session it drops the connection, and a lost connection would keep reconnecting.
        closeConnection();
        ApiUtils.logout(activity, new DefaultObserver<BaseResponse<Boolean>>() {
            @Override
            public void onSuccess(BaseResponse<Boolean> response) {
                leave(activity, dbDeleted);
            }

            @Override
            public void onFail(BaseResponse<Boolean> response) {
                leave(activity, dbDeleted);
            }
        });
    }

    private static void leave(Activity activity, boolean dbDeleted) {
        if (!dbDeleted) {
            IMDBHelper.getInstance(activity.getApplication()).closeDb();
        }
        UserInfoUtil.clearUserInfo();
        ARouter.getInstance().build("/app/activity/login").navigation();
        ActivityManagerUtil.getAppManager().finishAllActivity();
    }

    private static void closeConnection() {
        // The main screen reconnects when it hears the connection is lost; until the server's
        // answer clears the user, that would log the leaving user in again with the old token,
        // and the broker's refusal (code 4) would log out whoever signs in next.
        IMManager.getInstance().unregisterOnMqttConnectLostListenerList();
        for (Map.Entry<String, Integer> entry : MqttTopicManager.getInstance().getTopicMap().entrySet()) {
            IMManager.getInstance().unSubscribeTopic(entry.getKey());
        }
        MqttTopicManager.getInstance().getTopicMap().clear();
        MqttTopicManager.getInstance().getTopicList().clear();
        IMManager.getInstance().disconnect();
    }
}
