/*
 * Declares the chat-selection pairing: Present requests friend and group sessions given a
 * deleteResource string, recent chats, and user info for a uid; the View has one callback per
 * request, two taking SelectChatBean lists and one a UserInfoResponse.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.UserInfoResponse;

import java.util.List;

public class SelectChatContract {

    public interface View extends BaseMvpContract.IVIew{
        void getFriendsAndGroupsSessionSuccess(List<SelectChatBean> datas);

        void getRecentChatSuccess(List<SelectChatBean> datas);

        void setUserInfo(UserInfoResponse userInfo);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getFriendsAndGroupsSession(String deleteResource);
        void getRecentChat();
        void updateUserInfo(String uid);
    }
}
