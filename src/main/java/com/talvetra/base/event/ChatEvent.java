/*
 * Plain data holder pairing an event type string with a session key, both public and set by the
 * constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 聊天事件
 */
public class ChatEvent {

    /**
     * Known values for type; the constructor accepts any string without checking.
     */
    public static final String TYPE_RELEASE_UNREADNUM = "release_unread_num";
    public static final String TYPE_NOTIFY_MESSAGE_LIST = "notify_message_list";
    public String type;
    public String sessionKey;

    public ChatEvent(String type, String sessionKey) {
        this.type = type;
        this.sessionKey = sessionKey;
    }

}
