/*
 * Handles type-1103 messages with TipMessageContent whose tipType signals a group talk-status
 * change. It updates the stored status through IMManager and then posts the message to the chat
 * stream.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.utils.IMUtils;

public class GroupTalkStatusDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public GroupTalkStatusDispatcher() {
        this.imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        // Both the type code and the content class must match; other 1103 tips fall through to
        // later dispatchers.
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            TipMessageContent tipContent = (TipMessageContent) message.content;
            // tipType 3 or 4 updates the group-wide status and 9 or 10 updates a personal status.
            // Any other tipType returns false.
            if (tipContent.tipType == 3 || tipContent.tipType == 4) {
                // The group id is extracted from sessionId, not from the topic that
                // DispatchManager set.
                imManager.updateGroupTalkStatus(IMUtils.getIdFromTopic(message.sessionId), tipContent);
                imManager.postChatMessage(message);
                return true;
            } else if (tipContent.tipType == 9 || tipContent.tipType == 10) {
                imManager.updateGroupTalkPersonalStatus(IMUtils.getIdFromTopic(message.sessionId), tipContent);
                imManager.postChatMessage(message);
                return true;
            }
        }
        return false;
    }
}
