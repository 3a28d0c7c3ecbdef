/*
 * Callback for outgoing messages with three events: send success with a save-to-database flag,
 * send failure with an integer id, and upload success.
 */
package com.talvetra.lib_im.listener;

import com.talvetra.lib_im.model.Message;

public interface OnSendMessageListener {
    void onSendSuccess(Message message, boolean saveToDb);
    void onSendFailed(Message message, int id);
    void onUploadSuccess(Message message);
}
