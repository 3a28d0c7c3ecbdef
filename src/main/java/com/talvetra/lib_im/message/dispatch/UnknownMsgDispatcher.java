/*
 * Claims messages with UnknownMessageContent and does nothing else with them, so they are absorbed
 * with no side effect.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.UnknownMessageContent;

public class UnknownMsgDispatcher implements IMsgDispatcher {
    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof UnknownMessageContent) {
            isDispatched = true;
        }
        return isDispatched;
    }
}
