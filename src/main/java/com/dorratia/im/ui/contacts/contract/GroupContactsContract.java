/*
 * Declares the group-contacts pairing: Present exposes one group-data request, and the View has
 * one callback that takes a list of group info responses.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupInfoResponse;

import java.util.List;

public class GroupContactsContract {
    public interface View extends BaseMvpContract.IVIew{
        void onUpdateGroupContacts(List<GroupInfoResponse> groupInfoResponses);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getGroupInfoData();
    }
}
