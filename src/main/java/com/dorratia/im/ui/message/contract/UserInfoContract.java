/*
 * Declares both sides of a user-profile screen. Present asks to load a user, accept or send a
 * friend request, update a friend's alias and delete a friend. View takes the outcomes as a
 * success flag, a response or a message, and deletion is split into success and failure calls.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.UserInfoResponse;

public class UserInfoContract {
    public interface View extends BaseMvpContract.IVIew {
        void setUserInfoData(UserInfoResponse response);

        void setPassNewFriendResult(boolean isSuccess, FriendPassResponse response);

        void setRequestNewFriendResult(boolean isSuccess);

        void setUpdateFriendInfoResult(boolean isSuccess, String msg);

        void delFriendSuccess();

        void delFriendFail(String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getUserInfo(String userId);

        void passNewFriend(String to, String contact);

        void requestNewFriend(String to, String hello);

        void updateFriendInfo(UserInfoResponse info, String alias);

        void delFriend(String alias);
    }
}
