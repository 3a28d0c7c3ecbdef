/*
 * Carries a group id and a boolean flag, both public fields filled by the constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 群禁用/恢复事件
 */
public class GroupStatusEvent {

    public String groupId;

    public boolean memberFlag;
    public GroupStatusEvent(String groupId, boolean memberFlag) {
        this.groupId = groupId;
        this.memberFlag = memberFlag;
    }
}
