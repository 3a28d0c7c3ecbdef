/*
 * Declares loading and editing of the user's profile. UserInfoResponse serves both as the edit
 * request and as the success payload.
 */
package com.dorratia.im.ui.mine.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.UserInfoResponse;

/**
 * 个人信息
 */
public class UserInfoContract {

    public interface Present extends BaseMvpContract.IPresent {

        void getUserInfo();

        void modifyUserInfo(UserInfoResponse request);

    }

    public interface View extends BaseMvpContract.IVIew {
        /**
         * 用户信息查询成功
         */
        void getUserInfoSuccess(UserInfoResponse userInfoResponse);

        void getUserInfoFail();

        /**
         * A successful edit passes a UserInfoResponse back to the view; neither failure callback
         * carries any detail.
         */
        void modifyUserInfoSuccess(UserInfoResponse userInfoResponse);

        void modifyUserInfoFail();
    }
}
