/*
 * Claims messages carrying GroupSaveMessageContent and hands them to IMManager.updateGroupSQLite.
 * No chat or system post is made, and any other content is declined.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.GroupSaveMessageContent;
import com.talvetra.lib_im.model.Message;

public class GroupSaveMsgDispatcher implements IMsgDispatcher {

    private IMManager imManager;

    public GroupSaveMsgDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        if (message.content instanceof GroupSaveMessageContent) {
            imManager.updateGroupSQLite(message);
            return true;
        }
        return false;
    }
}
