/*
 * Declares the session-list screen's MVP pair, which covers fetching sessions by a name string and
 * pinning or unpinning them.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.SessionListResponse;

import java.util.List;

public class HomeMessageContract {
    public interface View extends BaseMvpContract.IVIew {
        /**
         * The session list comes with a userId string alongside it.
         */
        void setMessageList(List<SessionListResponse> data, String userId);

        /**
         * Pin and unpin results carry a SessionListResponse besides the boolean; it is the same
         * type as the groupData argument of setTopchat and cancelTopchat.
         */
        void setTopChatResult(boolean result, SessionListResponse response);

        void cancelTopChatResult(boolean result, SessionListResponse response);

        /**
         * The view exposes the sessions it shows as the same list type that getLocalMessageList
         * expects as allSession.
         */
        List<SessionListResponse> getShowSessionList();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void getMessageList( String name);

        void setTopchat(String groupId, int type, SessionListResponse groupData);

        void cancelTopchat(String groupId, int type, SessionListResponse groupData);

        void getLocalMessageList(List<SessionListResponse> allSession, String name);
    }
}
