/*
 * Claims messages whose content is GroupAddContent and posts them to the IMManager system stream.
 * It returns false for anything else so the chain continues.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.GroupAddContent;
import com.talvetra.lib_im.model.Message;

public class GroupAddMsgDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public GroupAddMsgDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        if (message.content instanceof GroupAddContent) {
            imManager.postSystemMessage(message);
            return true;
        }
        return false;
    }
}
