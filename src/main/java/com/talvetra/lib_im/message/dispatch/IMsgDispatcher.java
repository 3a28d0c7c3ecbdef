/*
 * Handler contract: take one Message and return whether this handler claimed it.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.Message;

public interface IMsgDispatcher {
    public boolean dispatchMsg(Message message);
}
