/*
 * Holds one friend user id, set through the constructor and publicly mutable.
 */
package com.talvetra.base.event;

/**
 * Description : 好友关系
 */
public class FriendRelation {

    public String friendUid;

    public FriendRelation(String friendUid) {
        this.friendUid = friendUid;
    }
}
