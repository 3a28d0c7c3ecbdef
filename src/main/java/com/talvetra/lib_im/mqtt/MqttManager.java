/*
 * Wraps a Paho MqttAndroidClient: connect builds a fresh client with persistent-session and
 * auto-reconnect options, publish and subscribe act only while it is connected, and disconnect
 * tears it down. Each Paho callback, from the client callback or the connect action listener,
 * becomes an android.os.Message tagged with a MqttStatus code and posted to one main-looper
 * Handler. That handler unpacks the message and calls the single MqttListener. The listener must
 * therefore be set through init or the constructor before connect, and listener calls arrive on
 * the main thread in posting order. A process-wide instance comes from getInstance.
 */
package com.talvetra.lib_im.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.utils.LogUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {

    /**
     * Replaced on each connect; set to null only by disconnect, and only when it was connected.
     */
    private MqttAndroidClient mqttClient;
    /**
     * While true, restartConnect does nothing; it stays true after disconnect(true) until
     * disconnect(false) or setUserDisconnect(false).
     */
    private boolean userDisconnect;
    /**
     * Rebuilt on every connect rather than reused.
     */
    private MqttConnectOptions connectOptions;
    /**
     * Handed to MqttAndroidClient, so it must be set by init, a constructor or connect(Context,
     * ...) before the four-argument connect.
     */
    private Context context;
    /**
     * Incremented once for each restartConnect that gets past the userDisconnect check.
     */
    private int reconnectCount =0;
    /**
     * False when no client exists, for example before the first connect or after disconnect has
     * set it to null.
     */
    public boolean isConnect(){
        if (mqttClient == null){
            return false;
        }else{
            return mqttClient.isConnected();
        }
    }
    public void setUserDisconnect(boolean disconnect) {
        userDisconnect = disconnect;
    }

    public void init(Context context, MqttListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public void publish(String topic, String content, int qos) {
        // Encodes with the platform default charset and then goes through the byte overload, so
        // the same connected-only rule applies.
        publish(topic, content.getBytes(), qos);
    }

    /**
     * 发布消息
     *
     * @param topic   主题
     * @param payload 消息实体
     * @param qos     消息质量
     */
    public void publish(String topic, byte[] payload, int qos) {
        // While not connected, the message is dropped with no error and no callback.
        if (mqttClient != null && mqttClient.isConnected()) {
            LogUtils.i("mqtt","PUBLISH__mqttClient.isConnected()="+mqttClient.isConnected());
            MqttMessage message = new MqttMessage(payload);
            message.setPayload(payload);
            message.setQos(qos);
            try {
                // Asynchronous: a delivery comes back later through deliveryComplete as
                // STATE_PUBLISH, not from this call.
                mqttClient.publish(topic, message);
            } catch (MqttException e) {
                // Publish failures are logged and swallowed.
                LogUtils.i("mqtt","publish_catch: " + e.getMessage());
            }
        }
    }

    public void subscribeTopic(String topic, int qos) {
        try {
            // Subscribe and unsubscribe do nothing while disconnected, so a call made before the
            // connect completes has no effect.
            if (mqttClient != null && mqttClient.isConnected())
                mqttClient.subscribe(topic, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void unSubscribeTopic(String topic) {
        try {
            if (mqttClient != null && mqttClient.isConnected())
                mqttClient.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void restartConnect(String host, String clientId, String username, String password) {
        // After disconnect(true), automatic restarts stop here until the flag is cleared again.
        if (userDisconnect) {
            return;
        }
        // Tears down a connected client first; false keeps userDisconnect cleared.
        disconnect(false);
        connect(host, clientId, username, password);
        // Counted as soon as connect returns, whether or not the asynchronous connect later
        // succeeds.
        reconnectCount++;
    }

    /**
     * Replaces the stored context for this and later connects.
     */
    public void connect(Context context,String host, String clientId, String username, String password) {
        this.context = context;
        connect(host, clientId, username, password);
    }
    /**
     * @param host     服务器地址
     * @param clientId 客户端ID,一般以客户端唯一标识符表示
     * @param username 用户名
     * @param password 密码
     */
    public void connect(String host, String clientId, String username, String password) {
        LogUtils.i("mqtt","host："+host+"，clientId: " + clientId + ", userName: " + username + ", passWord: ***");
        try {
            // userName is a static field, so every MqttManager instance shares the last user name.
            this.userName = username;
            // Detach the old client before replacing it, so its late events do not reach the shared
            // handler, and disconnect and release it when it is connected.
            if (mqttClient!=null) {
                mqttClient.setCallback(null);
                // Passing the current flag leaves userDisconnect unchanged.
                disconnect(this.userDisconnect);
            }
            // MemoryPersistence keeps in-flight QoS state only in memory, so that state does not
            // outlive the process.
            mqttClient = new MqttAndroidClient(context, host, clientId, new MemoryPersistence());
                  mqttClient.setCallback(mqttCallback);
            connectOptions = new MqttConnectOptions();
                connectOptions.setCleanSession(false);//保留会话状态
            // Paho then reconnects on its own after a loss, and those reconnects report through
            // connectComplete with reconnect set to true.
            connectOptions.setAutomaticReconnect(true);
            connectOptions.setUserName(this.userName);
            // A null password throws here and is caught below, so no connect is attempted and no
            // listener event is posted.
            connectOptions.setPassword(password.toCharArray());
            // Timeout is in seconds; the 45-second keep-alive sets how long an idle link waits
            // before pinging.
            connectOptions.setConnectionTimeout(10);
            connectOptions.setKeepAliveInterval(45);
            // The result arrives asynchronously through connectListener; exceptions thrown
            // synchronously are only logged.
            mqttClient.connect(connectOptions, null, connectListener);
        } catch (Exception e) {
            LogUtils.i("mqtt","connect Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The flag is stored even when not connected. A connected client is closed, unbound and
     * nulled even when the disconnect call throws. A client that is still connecting is kept: the
     * service would drop it while its connect goes on.
     */
    public void disconnect(boolean userDisconnect) {
        this.userDisconnect = userDisconnect;
        if(mqttClient !=null&& mqttClient.isConnected()){
            try {
                mqttClient.setCallback(null);
                mqttClient.disconnect();
            } catch (Exception e) {
                LogUtils.i("mqtt","mqtt disconnect error");
                e.printStackTrace();
            }
            try {
                // After a disconnect the service has already dropped the client's handle.
                mqttClient.close();
            } catch (Exception e) {
                LogUtils.i("mqtt","mqtt close: " + e);
            }
            mqttClient.unregisterResources();
            // With the client gone, isConnect is false, and publish and subscribe become no-ops.
            mqttClient = null;
        }
    }

    /**
     * Only getInstance calls this.
     */
    private MqttManager() {
    }
    /**
     * Creates an instance separate from the singleton that still shares the static fields with it.
     */
    public MqttManager(Context context, MqttListener mqttListener) {
        this.context = context;
        this.listener = mqttListener;
    }

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MqttManager instance;

    public static MqttManager getInstance() {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null) {
                    instance = new MqttManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handler calls this without a null check, so it must be set before any client event
     * arrives.
     */
    private MqttListener listener;


    private MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            LogUtils.i("mqtt","connectComplete,reconnect?" + reconnect);
            // Only automatic reconnects are posted here, because the first connect is reported by
            // connectListener.onSuccess with false. So onConnected(false) means an initial connect
            // and onConnected(true) a reconnect.
            if (reconnect) {
                Message message = new Message();
                message.what = MqttStatus.STATE_CONNECTED;
                message.obj = true;
                handler.sendMessage(message);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            LogUtils.i("mqtt","connectionLost cause = " + cause);
            // Posted with no obj; the handler reads none for this code.
            Message message = new Message();
            message.what = MqttStatus.STATE_LOST;
            handler.sendMessage(message);
        }
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            LogUtils.i("mqtt","messageArrived topic:" + topic);
            // Decodes the payload as text only for the log; the listener gets the raw bytes.
            LogUtils.i("mqtt","content="+new String(message.getPayload()));
            Message msg = new Message();
            msg.what=MqttStatus.STATE_RECEIVE;
            MqttPayload mqttPayload = new MqttPayload();
            mqttPayload.setTopic(topic);
            mqttPayload.setPayload(message.getPayload());
            msg.obj = mqttPayload;
            handler.sendMessage(msg);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            boolean complete = token.isComplete();
            LogUtils.i("mqtt","token.isComplete()="+token.isComplete());
            MqttPayload mqttPayload = new MqttPayload();
            try {
                // If the token has no message, or getMessage throws, payload stays null and the
                // listener receives null content.
                if (token.getMessage()!=null){
                    mqttPayload.setPayload(token.getMessage().getPayload());
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
            LogUtils.i("mqtt","deliveryComplete");
            Message message = new Message();
            mqttPayload.setComplete(complete);
            message.obj = mqttPayload;
            // Posted even when complete is false, so listeners must check the flag.
            message.what = MqttStatus.STATE_PUBLISH;
            handler.sendMessage(message);
        }
    };
    private IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Message message = new Message();
            message.what = MqttStatus.STATE_CONNECTED;
            // False marks a first connect, set apart from the reconnects posted by
            // connectComplete.
            message.obj = false;
            handler.sendMessage(message);
            LogUtils.i("mqtt","连接成功11");
        }
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
            LogUtils.i("mqtt","连接失败onFailure=" + exception);
            Message message = new Message();
            // The token goes along so the handler can pull out the reason code and message.
            message.obj = asyncActionToken;
            message.what = MqttStatus.STATE_FAILED;
            handler.sendMessage(message);
        }
    };


    /**
     * Carries topic and payload from a Paho thread to the main-thread handler; complete has no
     * getter, so the handler reads the field directly.
     */
    class MqttPayload {
        byte[] payload;
        String topic;
        boolean complete;

        public byte[] getPayload() {
            return payload;
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }
    }

    private static boolean enabled = true;
    /**
     * Default taken from ApiConstants; connect uses its host parameter instead.
     */
    private static String host = ApiConstants.MQTT_HOST;
    /**
     * Shared by all instances and overwritten by each connect.
     */
    private static String userName = "";
    private static String deviceId = "";
    private static String defaultPassword = "<default-password>";


    /**
     * Bound to the main looper, so every listener callback runs on the UI thread. The callbacks
     * above only read this field when an event fires, by which time construction has finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case MqttStatus.STATE_CONNECTED:
                // Both posting sites store a Boolean, so this unboxing never meets null.
                boolean isReconnect = (boolean) msg.obj;
                listener.onConnected(isReconnect);
                break;
            case MqttStatus.STATE_LOST:
                listener.onLost();
                break;
            case MqttStatus.STATE_FAILED:
                IMqttToken token = (IMqttToken) msg.obj;
                // Defaults used when the token or its exception is missing, giving onFailed(-1,
                // "unknownMessage").
                int errorCode = -1;
                String errorMsg = "unknownMessage";
                if (token != null && token.getException() != null) {
                    errorCode = token.getException().getReasonCode();
                    errorMsg = token.getException().getMessage();
                }
                listener.onFailed(errorCode, errorMsg);
                break;
            case MqttStatus.STATE_RECEIVE:
                MqttPayload obj = (MqttPayload) msg.obj;
                listener.onReceiveMessage(obj.getTopic(), obj.getPayload());
                break;
            case MqttStatus.STATE_PUBLISH:
                MqttPayload objpublish = (MqttPayload) msg.obj;
                listener.onPublishSuccess(objpublish.complete, objpublish.getPayload());
                break;
            // Other codes are ignored, and returning true marks every message as handled either
            // way.
            default:
                break;
        }
        return true;
    });




}
