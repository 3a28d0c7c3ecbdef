/*
 * Declares the one-to-one chat settings screen's MVP pair, covering pinning, desktop shortcuts,
 * friend info, the message flag and snap-chat settings. Pin results arrive as booleans. Friend
 * info and snap config have only success callbacks, while the shortcut, message flag and snap-chat
 * update calls each have a failure callback as well.
 */
package com.dorratia.im.ui.message.contract;

import android.graphics.Bitmap;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.talvetra.net.http.response.UserInfoResponse;

import java.util.List;

public class SingleChatMoreContract {
    public interface View extends BaseMvpContract.IVIew {
        void setTopChatResult(boolean result);
        void cancelTopChatResult(boolean result);
        void addShortcutsSuccess(Bitmap snapShot, SessionListResponse response);
        void addShortcutsFail();
        void getFriendUserInfoSuccess(UserInfoResponse response);
        void userMessageFlagSuccess(boolean isMessageFlag);
        void userMessageFlagFail();
        void getSnapConfigSuccess(List<SnapConfigResponse> list);
        void setSnapChatFail();
        void setSnapChatSuccess(SnapConfigResponse body);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void setTopChat(String id, int type);
        void cancelTopChat(String id, int type);
        /**
         * Takes a UserInfoResponse here, where the group screen's version takes a
         * GroupInfoResponse; both success callbacks return a Bitmap and a SessionListResponse.
         */
        void addDesktopShortcuts(UserInfoResponse groupInfo);
        void getFrienInfo(String userId);
        void userMessageFlag(String userId);
        void getSnapConfig();
        /**
         * Keys the snap-chat setting by chatId and sends a SnapConfigResponse, in the same shape
         * as the group screen's room-id form.
         */
        void setSnapChat(String chatId, SnapConfigResponse body);
    }
}
