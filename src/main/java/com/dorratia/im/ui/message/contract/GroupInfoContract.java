/*
 * Declares the group details screen's MVP pair, where the presenter issues group operations by
 * room id and the view receives their outcomes. Failure callbacks come in two shapes: the user
 * list, quit and member removal failures carry an error string, while the others carry nothing.
 * The snap-chat settings use two calls: getSnapConfig yields a list of SnapConfigResponse, and
 * setSnapChat takes a room id and one SnapConfigResponse. Its success callback carries a
 * SnapConfigResponse back.
 */
package com.dorratia.im.ui.message.contract;

import android.graphics.Bitmap;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupMemberResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;

import java.util.List;

public class GroupInfoContract {
    public interface View extends BaseMvpContract.IVIew {
        void onGroupInfoSuccess(GroupInfoResponse response);
        void onGroupInfoFail();
        /**
         * The isConcat flag arrives together with the list. Neither groupUserList nor addPage
         * takes such a flag, so its value is decided on the presenter side.
         */
        void onGroupUserListSuccess(List<GroupMemberResponse> responses, boolean isConcat);
        void onGroupUserListFail(String errorMsg);
        void quitGroupSuccess(String roomId);
        void quitGroupFail(String errorMsg);
        void modifyInviteLinkSuccess(String link);
        void groupMessageFlagSuccess(boolean isMessageFlag);
        void groupMessageFlagFail();
        /**
         * Besides the flag, this callback carries an int disableType, the same type as the int
         * status given to disableTalk.
         */
        void groupDisableTalkSuccess(boolean isMessageFlag, int disableType);
        void groupSaveFlagSuccess(boolean isMessageFlag);
        void groupSaveFlagFail();
        void groupDisableTalkFail();
        void shareGroupLink();
        void replaceGroupLink();
        void setTopChatResult(boolean result);
        void cancelTopChatResult(boolean result);
        /**
         * Shortcut success hands back a Bitmap plus a SessionListResponse, although
         * addDesktopShortcuts takes a GroupInfoResponse.
         */
        void addShortcutsSuccess(Bitmap snapShot, SessionListResponse response);
        void addShortcutsFail();
        void delMemberSuccess();
        void delMemberFail(String message);

        void groupProtectModeResult(boolean isSuc, int status);

        void getSnapConfigSuccess(List<SnapConfigResponse> list);

        void setSnapChatFail();

        void setSnapChatSuccess(SnapConfigResponse body);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void groupInfo(String roomId);
        void groupUserList(String roomId);
        void quitGroup(String roomId);
        void groupMessageFlag(String roomId);
        void disableTalk(String toString, int status);
        void groupSaveFlag(String roomId);
        void protectionMode(String roomId);
        void addPage();
        void setTopChat(String id, int type);
        void cancelTopChat(String id, int type);
        void addDesktopShortcuts(GroupInfoResponse groupInfo);
        /**
         * Member removal takes an array of user ids, so one call can cover several members.
         */
        void delMember(String roomId,  String[] toDelUserIds);


        void getSnapConfig();

        void setSnapChat(String roomId, SnapConfigResponse body);
    }
}
