/*
 * Pairs a group id with a boolean manager flag, both set by the constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 设置管理员事件
 */
public class SetManagerEvent {

    public boolean manager;
    public String groupId;

    public SetManagerEvent(boolean manager, String groupId) {
        this.manager = manager;
        this.groupId = groupId;
    }
}
