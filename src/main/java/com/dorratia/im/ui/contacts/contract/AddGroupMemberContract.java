/*
 * Declares the add-group-member pairing: the View receives success or failure both for adding
 * members and for fetching which friends are already in a group, and Present exposes both requests
 * keyed by group id.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

import java.util.List;

public class AddGroupMemberContract {
    public interface View extends BaseMvpContract.IVIew{
        void addMemberSuccess();
        void addMemberFail(String msg);
        void getFriendInGroupSuccess(List<String> result);
        void getFriendInGroupFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void addGroupMember(String gid, String[] friendUids);
        void getFriendInGroup(String gid);
    }
}
