/*
 * Declares the invite-link pairing: Present modifies an invite link for a target uid, and the View
 * gets the new invite code on success or a bare failure callback.
 */
package com.dorratia.im.ui.contacts.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class InviteLinkContract {
    public interface View extends BaseMvpContract.IVIew{
        void modifyInviteLinkSuccess(String inviteCode);
        void modifyInviteLinkFail ();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void modifyInviteLink(String toUid);
    }
}
