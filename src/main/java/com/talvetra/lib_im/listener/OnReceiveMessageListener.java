/*
 * Callback that receives a batch of incoming messages as one list.
 */
package com.talvetra.lib_im.listener;

import com.talvetra.lib_im.model.Message;

import java.util.List;

public interface OnReceiveMessageListener {
    void onMessageReceive(List<Message> messages);
}
