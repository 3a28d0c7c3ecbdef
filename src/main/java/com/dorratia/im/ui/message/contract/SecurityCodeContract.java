/*
 * Declares an MVP pair that fetches user info for a target id and hands the resulting
 * UserInfoResponse to the view.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.UserInfoResponse;

public class SecurityCodeContract {
    public interface View extends BaseMvpContract.IVIew {
        void setUserInfoData(UserInfoResponse response);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getUserInfo(String targetId);
    }
}
