/*
 * Keeps one shared MutableLiveData of IMManager.MqttStatus so every observer sees the same MQTT
 * connection state. getInstance creates it lazily under a class lock, and the volatile field makes
 * other threads see a fully built object.
 */
package com.talvetra.lib_im.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.lib_im.manager.IMManager;

public class MqttStatusLiveData extends MutableLiveData<IMManager.MqttStatus> {

    private static volatile MqttStatusLiveData instance;

    private MqttStatusLiveData() {
    }

    public static MqttStatusLiveData getInstance() {
        if (instance == null) {
            synchronized (MqttStatusLiveData.class) {
                if (instance == null) {
                    instance = new MqttStatusLiveData();
                }
            }
        }
        return instance;
    }
}
