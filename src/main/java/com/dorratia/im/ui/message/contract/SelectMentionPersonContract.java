/*
 * Declares the mention picker's MVP pair: the presenter fetches members by group id, and the view
 * receives a GroupMemberResponse list, the same type that SelectMentionPersonAdapter.setNewData
 * takes.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupMemberResponse;

import java.util.List;

public class SelectMentionPersonContract {
    public interface View extends BaseMvpContract.IVIew {
        void setGroupMemberList(List<GroupMemberResponse> responses);
    }

    public interface Presenter extends BaseMvpContract.IPresent {
        void getGroupMemberList(String groupId);
    }
}
