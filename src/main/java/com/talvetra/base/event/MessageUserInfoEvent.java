/*
 * Wraps one Message reference, stored as given by the constructor without copying.
 */
package com.talvetra.base.event;

import com.talvetra.lib_im.model.Message;

/**
 * Description : 群聊中查看名片
 */
public class MessageUserInfoEvent {

    public Message message;

    public MessageUserInfoEvent(Message message) {
        this.message = message;
    }
}
