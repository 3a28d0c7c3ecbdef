/*
 * Carries a user id with two int codes, employment state and block flag, stored by the constructor
 * without range checks.
 */
package com.talvetra.base.event;

/**
 * Description : 人员是否黑名单/离职等
 */
public class UserStatusEvent {

    public String userId;
    //事件操作(0在职  1离职)
    public int state;

    //拉黑状态(0不拉黑，1拉黑)
    public int blacked;
    public UserStatusEvent( String userId, int state, int blacked) {
        this.userId = userId;
        this.state = state;
        this.blacked = blacked;
    }
}
