/*
 * Claims messages whose content is FriendAddContent and posts them to the IMManager system stream.
 * It returns false for anything else so the dispatch chain continues.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.FriendAddContent;
import com.talvetra.lib_im.model.Message;

public class FriendAddMsgDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public FriendAddMsgDispatcher() {
        this.imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        if (message.content instanceof FriendAddContent) {
            imManager.postSystemMessage(message);
            return true;
        }
        return false;
    }
}
