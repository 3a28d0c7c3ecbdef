/*
 * Accepts messages that IMUtils.isCallMessage recognises and posts each one to both the chat and
 * system streams of the IMManager singleton; it declines everything else so the chain continues.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;

public class CallMsgDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public CallMsgDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        if (IMUtils.isCallMessage(message)) {
            imManager.postChatMessage(message);
            imManager.postSystemMessage(message);
            return true;
        }
        return false;
    }
}
