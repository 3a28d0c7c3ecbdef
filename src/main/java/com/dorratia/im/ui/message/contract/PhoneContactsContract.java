/*
 * Declares the phone contacts screen's MVP pair. Both sides use the PhoneContacts type nested in
 * PhoneContactsActivity, so this contract depends on that activity class.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.PhoneInviteResponse;
import com.dorratia.im.ui.message.activity.PhoneContactsActivity;

import java.util.List;

public class PhoneContactsContract {
    public interface Present extends BaseMvpContract.IPresent {
        void getPhoneContacts();
        void getPhoneInvite(String toString);
        void requestNewFriend(String userId, String msg);
        /**
         * Takes the same list type the view receives in onPhoneContacts, while onPhoneRelation on
         * the view carries no data.
         */
        void getPhoneRelation(List<PhoneContactsActivity.PhoneContacts> phoneContacts);
    }

    public interface View extends BaseMvpContract.IVIew {
        void onPhoneContacts(List<PhoneContactsActivity.PhoneContacts> phoneContacts);
        /**
         * Invite and friend-request outcomes use separate success and failure callbacks, and only
         * invite success carries a response object.
         */
        void getPhoneInviteSuccess(PhoneInviteResponse response);
        void getPhoneInviteFail();
        void requestNewFriendSuccess();
        void requestNewFriendFail();

        void onPhoneRelation();
    }
}
