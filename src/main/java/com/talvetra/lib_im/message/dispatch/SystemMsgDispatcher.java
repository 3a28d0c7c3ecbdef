/*
 * Claims every message whose content is SystemMessageContent and hands it unchanged to
 * IMManager.postSystemMessage. The IMManager singleton is fetched once in the constructor and cast
 * to IMManager.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.SystemMessageContent;

public class SystemMsgDispatcher implements IMsgDispatcher {
    private IMManager imManager;

    public SystemMsgDispatcher(){
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof SystemMessageContent) {
            isDispatched = true;
            imManager.postSystemMessage(message);
        }
        return isDispatched;
    }
}
