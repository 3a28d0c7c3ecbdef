/*
 * Stores the messageReadBack value carried by a MsgReadBackContent message through UserInfoUtil
 * and claims the message. Other contents pass through unclaimed.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MsgReadBackContent;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class MsgReadBackMsgDispatcher implements IMsgDispatcher {
    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof MsgReadBackContent) {
            isDispatched = true;
            UserInfoUtil.setMessagereadback(((MsgReadBackContent) message.content).messageReadBack);
        }
        return isDispatched;
    }
}
