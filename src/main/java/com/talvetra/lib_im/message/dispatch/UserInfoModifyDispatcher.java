/*
 * Claims every message whose content is UserInfoMessageContent and forwards it unchanged to
 * IMManager.postSystemMessage without touching local storage itself. The manager singleton is
 * captured in the constructor.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.UserInfoMessageContent;

public class UserInfoModifyDispatcher implements IMsgDispatcher {
    private IMManager imManager;

    public UserInfoModifyDispatcher(){
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof UserInfoMessageContent) {
            isDispatched = true;
            imManager.postSystemMessage(message);
        }
        return isDispatched;
    }
}
