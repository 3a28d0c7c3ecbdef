/*
 * Callback that receives a batch of session messages as one list.
 */
package com.talvetra.lib_im.listener;

import com.talvetra.lib_im.model.Message;

import java.util.List;

public interface OnReceiveSessionMessageListener {
    void onSessionMessageReceive(List<Message> messages);
}
