/*
 * Shared integer codes for a chat message's receive or send state.
 */
package com.talvetra.lib_im.mqtt;

public interface MsgStatus {
    //消息状态:1为接收消息,2为正在发送中,3为发送成功,4为发送失败
    int RECEIVE = 1;
    int SENDING = 2;
    int  SEND_SUCCESS = 3;
    int  SEND_FAILED = 4;

}
