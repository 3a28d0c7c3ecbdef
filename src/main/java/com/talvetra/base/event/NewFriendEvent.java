/*
 * Holds a single int count, passed in through the constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 接收好友消息
 */
public class NewFriendEvent {

    //红点消息数
    public int position;

    public NewFriendEvent(int position) {
        this.position = position;
    }

}
