/*
 * Callback reporting an MQTT connection failure with a code and a message.
 */
package com.talvetra.lib_im.listener;

public interface OnMqttConnectFailedListener {
    void onMqttConnectFail(int code, String msg);
}
