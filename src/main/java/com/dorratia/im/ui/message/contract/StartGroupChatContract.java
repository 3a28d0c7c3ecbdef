/*
 * Declares the group creation MVP pair: the presenter takes an array of user ids, an invite
 * message and an int type, and the view gets either a GroupListResponse or an error string.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupListResponse;

public class StartGroupChatContract {
    public interface View extends BaseMvpContract.IVIew {
        void createGroupSuccess(GroupListResponse response);
        void createGroupFail(String errorMsg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void createGroup(String[] userids, String inviteMsg, int type);
    }
}
