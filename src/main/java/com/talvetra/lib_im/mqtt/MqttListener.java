package com.talvetra.lib_im.mqtt;

/**
 * Callbacks from MqttManager, always delivered on the main looper thread through its Handler.
 */
public interface MqttListener {
    /**
     * 收到消息
     * @param topic 主题
     * @param content 消息
     */
    void onReceiveMessage(String topic, byte[] content);

    /**
     * 发送消息成功
     * @param isComplete 是否发送完成
     * @param content 消息
     */
    void onPublishSuccess(boolean isComplete, byte[] content)
;
    /**
     * 连接成功
     * @param reconnect 是否是重连导致的，true为是
     */
    void onConnected(boolean reconnect);

    /**
     * 丢失连接
     */
    void onLost();

    /**
     * 连接失败
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onFailed(int errorCode, String errorMessage);
}
