/*
 * Defines the MVP pair for the login screen. The presenter loads locally saved accounts, logs in
 * by username and password or by session id, and requests ACL data before connecting to MQTT. The
 * view receives the account list, the login result and whether the MQTT connection succeeded.
 */
package com.dorratia.im.ui.login.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.net.http.response.UserInfoResponse;

import java.util.List;

public class LoginContract {

    public interface View extends BaseMvpContract.IVIew {

        void setLocalLoginAccountList(List<AccountBean> beans);
        void setLoginResult(UserInfoResponse userInfoResponse);
        void connectMQTTResult(boolean isSuccess);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getLocalLoginAccountList();
        /**
         * @param username 账号名
         * @param password 密码
         */
        void login(String username, String password);
        void sessionLogin(String sessionId);
        void requestACLAndConnectMQTT(UserInfoResponse userInfo);
        /**
         * @desc 连接mqtt，并返回{@link View#connectMQTTResult(boolean)}
         */
        void ConnectMQTT();

    }
}
