/*
 * Declares the friend-request detail screen's MVP pair, where both presenter calls take a
 * sourceType string.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;

public class NewFriendDetailContract {
    public interface View extends BaseMvpContract.IVIew {
        void setNewFriendDetailInfo(FriendRequestListResponse response);
        /**
         * The accept result pairs a success flag with a FriendPassResponse.
         */
        void setPassNewFriendResult(boolean isSuc, FriendPassResponse response);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getNewFriendDetail(String sourceType);
        void passNewFriend(String passUserId, String sourceType);
    }
}
