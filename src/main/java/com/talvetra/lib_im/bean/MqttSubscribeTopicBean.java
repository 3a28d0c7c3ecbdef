/*
 * Plain holder pairing a topic string with int qos and access values, set by constructor or
 * directly.
 */
package com.talvetra.lib_im.bean;

public class MqttSubscribeTopicBean {

    public String topic;
    public int qos;
    public int access;

    public MqttSubscribeTopicBean() {
    }

    public MqttSubscribeTopicBean(String topic, int qos, int access) {
        this.topic = topic;
        this.qos = qos;
        this.access = access;
    }
}
