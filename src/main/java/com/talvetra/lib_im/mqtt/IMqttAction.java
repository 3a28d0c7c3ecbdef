/*
 * Declares what a messaging layer over MQTT offers its callers. Callers can set it up with an
 * Application, connect or reconnect with host, client id and credentials, and publish text, bytes
 * or Message objects to topics. They can also manage topic subscriptions, register listeners for
 * received, session, system and sent messages and for connection events, and keep per-target
 * drafts.
 */
package com.talvetra.lib_im.mqtt;

import android.app.Application;
import android.os.Handler;

import com.talvetra.lib_im.bean.DraftBean;
import com.talvetra.lib_im.listener.OnKeepAliveListener;
import com.talvetra.lib_im.listener.OnMessageUserInfoChangeListener;
import com.talvetra.lib_im.listener.OnMqttConnectFailedListener;
import com.talvetra.lib_im.listener.OnMqttConnectListener;
import com.talvetra.lib_im.listener.OnMqttConnectLostListener;
import com.talvetra.lib_im.listener.OnReceiveMessageListener;
import com.talvetra.lib_im.listener.OnReceiveSessionMessageListener;
import com.talvetra.lib_im.listener.OnReceiveSystemMessageListener;
import com.talvetra.lib_im.listener.OnReconnectGetACLListener;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.model.Message;

public interface IMqttAction {
    void init(Application application);

    /**
     * Returns nothing: the connect result reaches the caller only through the given
     * OnMqttConnectListener.
     */
    void connect(String host, String clientId, String userName, String passWord, OnMqttConnectListener mqttConnectListener);

    /**
     * Takes the same host, client id, credentials and listener as connect.
     */
    void reconnect(String host, String clientId, String userName, String passWord, OnMqttConnectListener mqttConnectListener);

    void disconnect();

    void sendMessage(String topic, String message);

    void sendMessage(String topic, byte[] message);

    /**
     * Unlike the void sendMessage overloads, this one hands a Message back to the caller.
     */
    Message sendRtcMessage(String topic, Message message);

    void sendMessage(String topic, Message message);

    boolean isConnected();

    void subscribeTopic(String topic, int qos);

    void unSubscribeTopic(String topic);

    void addOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener);

    void removeOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener);

    /**
     * Adds a listener under a target string, but removal takes only the listener, so the caller
     * needs only that reference to remove it.
     */
    void addOnReceiveSessionMessageListener(String target, OnReceiveSessionMessageListener onReceiveSessionMessageListener);

    void removeOnReceiveSessionMessageListener(OnReceiveSessionMessageListener onReceiveSessionMessageListener);

    void addOnReceiveSystemMessageListener(OnReceiveSystemMessageListener onReceiveSystemMessageListener);

    void removeOnReceiveSystemMessageListener(OnReceiveSystemMessageListener onReceiveSystemMessageListener);

    void addOnSendMessageListener(OnSendMessageListener onSendMessageListener);

    void removeSendMessageListener(OnSendMessageListener onSendMessageListener);

    Handler getMainHandler();

    /**
     * The unregister methods in these pairs take no argument, so a caller cannot choose which
     * listener of a kind to drop.
     */
    void registerOnMessageUserInfoChangeListener(OnMessageUserInfoChangeListener onMessageUserInfoChangeListener);

    void unregisterOnMessageUserInfoChangerListener();

    void registerOnMqttConnectFailedListener(OnMqttConnectFailedListener onMqttConnectFailedListener);

    void unregisterOnMqttConnectFailedListener();

    void registerOnReconnectGetACLListener(OnReconnectGetACLListener onReconnectGetACLListener);

    void unregisterOnReconnectGetACLListener();

    void registerOnKeepAliveListener(OnKeepAliveListener onKeepAliveListener);

    void unregisterOnKeepAliveListener();

    void registerOnMqttConnectLostListenerList(OnMqttConnectLostListener onMqttConnectLostListener);

    void unregisterOnMqttConnectLostListenerList();

    //存储草稿
    void saveDraft(DraftBean draftBean);

    //获取草稿
    DraftBean getDraft(String targetId);

    //删除草稿
    boolean deleteDraft(String targetId);

}
