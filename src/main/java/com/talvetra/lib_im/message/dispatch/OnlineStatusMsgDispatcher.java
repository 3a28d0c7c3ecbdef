/*
 * Stores an online-visibility flag from OnlineStatusMessageContent through UserInfoUtil and claims
 * the message.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.OnlineStatusMessageContent;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class OnlineStatusMsgDispatcher implements IMsgDispatcher {
    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof OnlineStatusMessageContent) {
            isDispatched = true;
            // Only an onlineStatus of exactly 1 stores true. A value of 0, 2 or anything else
            // stores false.
            UserInfoUtil.setOnlineshow(((OnlineStatusMessageContent) message.content).onlineStatus == 1);
        }
        return isDispatched;
    }
}
