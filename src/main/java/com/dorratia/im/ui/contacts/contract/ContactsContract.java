/*
 * Declares the contacts-list pairing: Present takes a contact list, a letter-to-position map and a
 * group-creation flag, and fetches the new-friend count; the View receives an updated contact list
 * and that count.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.bean.UIContacts;
import com.talvetra.base.mvp.contract.BaseMvpContract;

import java.util.List;
import java.util.Map;

public class ContactsContract {
    public interface View extends BaseMvpContract.IVIew{
        void onContactsUpdate(List<UIContacts> data);
        void setNewFriendsNum(int num);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getContactsData(List<UIContacts> data, Map<String, Integer> letterPositions, boolean isCreateGroup);
        void getNewFriendsNum();
    }
}
