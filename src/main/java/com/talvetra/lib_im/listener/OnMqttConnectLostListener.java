/*
 * Callback with no arguments, invoked when the MQTT connection is lost.
 */
package com.talvetra.lib_im.listener;

public interface OnMqttConnectLostListener {
    void onMqttLost();
}
