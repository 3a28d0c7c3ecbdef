/*
 * Pairs a group id with its sensitive words as one string; the constructor stores both unchanged.
 */
package com.talvetra.base.event;

/**
 * Description : 群敏感词事件
 */
public class GroupSensitiveEvent {

    public String groupId;

    public String sensitiveWords;
    public GroupSensitiveEvent(String groupId, String sensitiveWords) {
        this.groupId = groupId;
        this.sensitiveWords = sensitiveWords;
    }
}
