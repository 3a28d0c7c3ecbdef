/*
 * Callback that receives a single system message, not a list.
 */
package com.talvetra.lib_im.listener;

import com.talvetra.lib_im.model.Message;

public interface OnReceiveSystemMessageListener {
    void onSystemMessageReceive(Message message);
}
