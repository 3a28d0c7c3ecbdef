/*
 * Claims messages that IMUtils.isConversationMessage accepts and posts them to the IMManager chat
 * stream. All other messages are declined so later dispatchers in the chain can try them.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;

public class ConversationMsgDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public ConversationMsgDispatcher() {
        this.imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        if (IMUtils.isConversationMessage(message)) {
            imManager.postChatMessage(message);
            return true;
        }
        return false;
    }
}
