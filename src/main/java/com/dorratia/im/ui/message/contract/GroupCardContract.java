/*
 * Declares the group card screen's MVP pair: two presenter calls, each keyed by a group id, with
 * matching success and failure callbacks on the view.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupInfoResponse;

public class GroupCardContract {
    public interface View extends BaseMvpContract.IVIew {
        void getGroupInfoSuccess(GroupInfoResponse response);
        void getGroupInfoFail();
        /**
         * Join results carry no payload, while a successful info fetch hands back the
         * GroupInfoResponse.
         */
        void joinGroupSuccess();
        void joinGroupFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getGroupInfo(String groupId);
        void joinGroup(String groupId, String inviteImg);
    }
}
