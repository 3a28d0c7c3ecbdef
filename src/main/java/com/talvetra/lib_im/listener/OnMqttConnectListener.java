/*
 * Callback with no arguments, invoked after an MQTT connection succeeds.
 */
package com.talvetra.lib_im.listener;

public interface OnMqttConnectListener {
    void onConnectSuccess();
}
