/*
 * Handles tip messages of msgType 1103 whose tipType is 7 or 8. It updates IMManager's snap-chat
 * status for that session, then posts the message as a chat message.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.utils.IMUtils;

public class SnapChatModifyDispatcher implements IMsgDispatcher {
    private IMManager imManager;

    public SnapChatModifyDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.msgType == 1103 && message.content instanceof TipMessageContent) {
            TipMessageContent content = (TipMessageContent) message.content;
            // Tip messages with any other tipType are left unclaimed and untouched. The target id
            // is taken from the sessionId through IMUtils.getIdFromTopic.
            if (content.tipType == 7 || content.tipType == 8) {
                isDispatched = true;
                imManager.updateSnapChatStatus(IMUtils.getIdFromTopic(message.sessionId),message.sessionType,content);
                imManager.postChatMessage(message);
            }
        }
        return isDispatched;
    }
}
