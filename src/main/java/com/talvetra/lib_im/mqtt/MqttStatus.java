/*
 * Codes that MqttManager posts and its main-thread handler switches on.
 */
package com.talvetra.lib_im.mqtt;

public interface MqttStatus {
    int STATE_CONNECTED = 1;
    int  STATE_LOST = 2;
    int  STATE_FAILED = 3;
    int STATE_RECEIVE = 4;
    int STATE_PUBLISH =5;
}
