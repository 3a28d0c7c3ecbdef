/*
 * Pairs a presenter that loads the user's info with a view that is told of success, with a
 * UserInfoResponse, or of failure, with no detail.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.UserInfoResponse;

/**
 * 账号与安全
 */
public class AccountAndSecurityContract {

    public interface Present extends BaseMvpContract.IPresent {

        void getUserInfo();

    }

    public interface View extends BaseMvpContract.IVIew {

        void onUserInfoSuccess(UserInfoResponse response);

        void onUserInfoFail();
    }
}
