/*
 * Declares the group-edit screen's MVP pair: the presenter sends a whole GroupInfoResponse as the
 * update, and the view hears either success or failure with a message.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupInfoResponse;

public class GroupInfoEditContract {
    public interface View extends BaseMvpContract.IVIew {
        void updateGroupInfoSuccess();
        void updateGroupInfoFail(String msg);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void updateGroupInfo(GroupInfoResponse request);
    }
}
