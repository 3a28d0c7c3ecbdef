/*
 * Callback that receives a Message whose user information has changed.
 */
package com.talvetra.lib_im.listener;

import com.talvetra.lib_im.model.Message;

public interface OnMessageUserInfoChangeListener {
    void onMessageUserInfoChange(Message message);
}
