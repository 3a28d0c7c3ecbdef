/*
 * Wraps a list of messages behind a getter; the same list reference is stored and returned, not
 * copied.
 */
package com.talvetra.base.event;

import com.talvetra.lib_im.model.Message;

import java.util.List;

/**
 * Description : 置顶消息
 */
public class TopMsgEvent {
    private List<Message> messages;

    public TopMsgEvent(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessageList() {
        return messages;
    }
}
