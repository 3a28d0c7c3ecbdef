/*
 * Runs a bound Android service that shares one MQTT client with other processes through an AIDL
 * binder. Callers connect, subscribe and publish through the stub, which hands each call to the
 * MqttManager singleton. As the MqttListener, the service receives MQTT events and relays each one
 * to every remote listener registered in the matching RemoteCallbackList. A daemon Timer posts two
 * periodic messages to a main-looper Handler: one checks the connection every 10 s and broadcasts
 * connect-lost when it is down, the other asks listeners to send a keep-alive every 60 s. Publish
 * results go back to the right caller through a map keyed by message id, filled in sendMessage and
 * drained in onPublishSuccess.
 */
package com.talvetra.lib_im.client;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.mqtt.MqttListener;
import com.talvetra.lib_im.mqtt.MqttManager;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import protobuf.IMMessage;

public class IMClientService extends Service implements MqttListener {

    private static final String TAG = IMClientService.class.getSimpleName();
    private Context context;
    /**
     * onBind returns this same instance to every client that binds, so all clients share one stub
     * and one set of listener lists.
     */
    private RemoteClientStub binder = new RemoteClientStub();
    /**
     * Each list holds remote listeners added through the stub and drops a listener when its
     * process dies; every loop over a list must sit between beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<IOnReceiveMessageListener> receiveListeners = new RemoteCallbackList<>();
    private RemoteCallbackList<IOnConnectSuccessListener> connectedListeners = new RemoteCallbackList<>();
    private RemoteCallbackList<IOnConnectLostListener> connectLostListeners = new RemoteCallbackList<>();
    private RemoteCallbackList<IOnConnectFailedListener> connectFailedListeners = new RemoteCallbackList<>();
    private RemoteCallbackList<IOnKeepAliveListener> keepAliveListeners = new RemoteCallbackList<>();

    /**
     * A daemon timer, so it does not keep the process alive; both tasks share its single thread,
     * and cancelling it in onDestroy stops both.
     */
    private Timer timer = new Timer(true);
    private ConnectCheckTask connectCheckTask;
    private KeepAliveTask keepAliveTask;
    /**
     * These values only tell the two handler messages apart; the handler compares msg.what against
     * them and ignores anything else.
     */
    public static final int MESSAGE_CHECK = 0x00010001;
    public static final int MESSAGE_KEEP_ALIVE = 0x00010002;
    /**
     * Maps a message id to the caller's publish callback. An entry lives from sendMessage until
     * onPublishSuccess removes it, and a second send with the same id replaces the earlier
     * callback.
     */
    private final Map<String, IOnSendMessageCallBackListener> sendMessageListeners = new ConcurrentHashMap<>();

    private boolean connectLost;
    /**
     * Bound to the main looper, so timer ticks are handled one at a time on the main thread rather
     * than on the timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CHECK) {
                // Listeners hear about a lost connection only from this periodic check; when
                // MqttManager reports connected, the tick does nothing.
                if (!MqttManager.getInstance().isConnect()) {
                    LogUtils.i(TAG, "mqtt需要重连");
                    // 通知IMClient重新进行连接
                    int N = connectLostListeners.beginBroadcast();
                    while (N > 0) {
                        N--;
                        IOnConnectLostListener item = connectLostListeners.getBroadcastItem(N);
                        if (item != null) {
                            try {
                                item.onConnectLost();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Every beginBroadcast must be matched, or the next broadcast on this list
                    // throws IllegalStateException.
                    connectLostListeners.finishBroadcast();
                }
            } else if (msg.what == MESSAGE_KEEP_ALIVE) {
                LogUtils.i(TAG, "MESSAGE_KEEP_ALIVE");
                // The keep-alive tick broadcasts whatever the connection state is; the service
                // sends nothing itself and leaves the keep-alive to the listeners.
                int N = keepAliveListeners.beginBroadcast();
                while (N > 0) {
                    N--;
                    IOnKeepAliveListener item = keepAliveListeners.getBroadcastItem(N);
                    if (item != null) {
                        try {
                            item.sendKeepAlive();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                keepAliveListeners.finishBroadcast();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = IMClientService.this;
        // Registers this service as the MQTT listener before any client can bind and call connect.
        MqttManager.getInstance().init(getApplicationContext(), this);
        // The null checks keep the tasks from being scheduled twice on the shared timer.
        if (connectCheckTask == null) {
            connectCheckTask = new ConnectCheckTask();
            // First check after 7000 ms, then every 10000 ms; at a fixed rate, late runs are
            // caught up back to back.
            timer.scheduleAtFixedRate(connectCheckTask, 5000 + 2000, 10000);
        }
        if (keepAliveTask == null) {
            keepAliveTask = new KeepAliveTask();
            // First keep-alive after 7000 ms, then every 60000 ms.
            timer.scheduleAtFixedRate(keepAliveTask, 5000 + 2000, 60000);
        }
    }

    @Override
    public void onConnected(boolean reconnect) {
        LogUtils.i(TAG, "connectMQTT success");
        // The reconnect flag from MqttManager is passed unchanged to each success listener.
        int N = connectedListeners.beginBroadcast();
        while (N > 0) {
            N--;
            IOnConnectSuccessListener item = connectedListeners.getBroadcastItem(N);
            if (item != null) {
                try {
                    item.onConnected(reconnect);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        connectedListeners.finishBroadcast();
    }

    @Override
    public void onFailed(int resultCode, String message) {
        LogUtils.i(TAG, "connectMQTT failed");
        // The result code and message are passed through as they are, with no mapping.
        int N = connectFailedListeners.beginBroadcast();
        while (N > 0) {
            N--;
            IOnConnectFailedListener item = connectFailedListeners.getBroadcastItem(N);
            if (item != null) {
                try {
                    item.onConnectFailed(resultCode, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        connectFailedListeners.finishBroadcast();
    }

    @Override
    public void onLost() {
        LogUtils.i(TAG, "connectMQTT lost");
        // Only logs and sets the flag; remote listeners are told of the loss by the next check
        // tick.
        connectLost = true;
    }

    @Override
    public void onReceiveMessage(String topic, final byte[] message) {
        // The payload goes to each receive listener as raw bytes with its topic, and is never
        // parsed here.
        int N = receiveListeners.beginBroadcast();
        while (N > 0) {
            N--;
            IOnReceiveMessageListener item = receiveListeners.getBroadcastItem(N);
            if (item != null) {
                try {
                    item.onReceive(topic, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        receiveListeners.finishBroadcast();
    }

    @Override
    public void onPublishSuccess(boolean success, byte[] payload) {
        LogUtils.i(TAG, "onPublishSuccess=" + success);
        // The result goes to the listener of the message it belongs to, found by the message id in
        // the payload.
        IOnSendMessageCallBackListener listener = null;
        try {
            // Removing the entry, instead of just reading it, means a callback fires at most once.
            // A null payload skips the lookup; an unparseable payload is logged, leaves listener
            // null and keeps the entry.
            listener = payload == null ? null : sendMessageListeners.remove(IMMessage.Message.parseFrom(payload).getMsgId());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            try {
                // The callback gets the payload bytes exactly as MqttManager reported them.
                listener.onPublish(success, payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启xlog
     */
    public void openXlog() {
        // The package name is treated as the process name; if it contains ':', the text after it
        // is added to the file prefix, so "a.b:im" gives "MarsSample_im".
        String processName = getApplicationInfo().packageName;
        if (processName == null) {
            return;
        }
        String SDCARD;
        // 初始化xlog
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            SDCARD = getCacheDir().getAbsolutePath();
        } else {
            SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        String logPath = SDCARD + "/marscore/log";

        String cachePath = SDCARD + "/marscore/cache";

        String filePrefix = "MarsSample";
        if (processName.indexOf(":") != -1) {
            filePrefix += ("_" + processName.substring(processName.indexOf(":") + 1));
        }

        // init xlog
        Xlog.appenderOpen(Xlog.LEVEL_INFO, Xlog.AppednerModeAsync, cachePath, logPath, filePrefix, 1, "");
        // The appender writes to files only; console echo stays off until startLog turns it on.
        Xlog.setConsoleLogOpen(false);
        // Routes later Log calls to Xlog.
        Log.setLogImp(new Xlog());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Closes the log appender, then cancels the timer so no further ticks are posted; messages
        // already queued on the handler can still run.
        Log.appenderClose();
        timer.cancel();
        super.onDestroy();

    }

    class RemoteClientStub extends IRemoteClient.Stub {

        @Override
        public void connect(String mqttServer, String userId, String token, String deviceId) throws RemoteException {
            LogUtils.i(TAG, "从这里连接host=" + mqttServer + ",userid=" + userId);
            // MqttManager takes deviceId before userId, the reverse of this method's parameter
            // order.
            MqttManager.getInstance().connect(mqttServer, deviceId, userId, token);
        }

        @Override
        public void reconnect(String mqttServer, String userId, String token, String deviceId) throws RemoteException {
            LogUtils.i(TAG, "重新连接" + userId + "," + deviceId);
            // Clears MqttManager's user-disconnect flag before restarting; the argument order is
            // swapped here as in connect.
            MqttManager.getInstance().setUserDisconnect(false);
            MqttManager.getInstance().restartConnect(mqttServer, deviceId, userId, token);
        }

        @Override
        public void disconnect() throws RemoteException {
            MqttManager.getInstance().disconnect(true);
        }

        @Override
        public void subscribeTopic(String topic, int qos) throws RemoteException {
            MqttManager.getInstance().subscribeTopic(topic, qos);
        }

        @Override
        public void unSubscribeTopic(String topic) throws RemoteException {
            MqttManager.getInstance().unSubscribeTopic(topic);
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return MqttManager.getInstance().isConnect();
        }

        @Override
        public void setOnReceiveMessageListener(IOnReceiveMessageListener listener) throws RemoteException {
            // Registering adds to the list and keeps earlier listeners, so every bound client
            // receives every event.
            receiveListeners.register(listener);
        }

        @Override
        public void setOnConnectedListener(IOnConnectSuccessListener listener) throws RemoteException {
            connectedListeners.register(listener);
        }

        @Override
        public void setOnConnectLostListener(IOnConnectLostListener listener) throws RemoteException {
            connectLostListeners.register(listener);
        }

        @Override
        public void setOnConnectFailedListener(IOnConnectFailedListener listener) throws RemoteException {
            connectFailedListeners.register(listener);
        }

        @Override
        public void setOnKeepAliveListener(IOnKeepAliveListener listener) throws RemoteException {
            keepAliveListeners.register(listener);
        }

        @Override
        public void sendMessage(String topic, com.talvetra.lib_im.model.Message message, int qos, IOnSendMessageCallBackListener listener) throws RemoteException {
            // Each message keeps its own publish callback, under its message id.
            sendMessageListeners.put(TextUtils.isEmpty(message.msgId) ? "" : message.msgId, listener);
            LogUtils.i(TAG,"发送的message=" + GsonUtils.toJson(message));

            // Null or empty strings become "", and forNumber returns null for numbers with no enum
            // value, so an undefined msgType becomes MSG_UNKNOWN rather than failing the build.
            IMMessage.Message.Builder builder = IMMessage.Message.newBuilder()
                    .setVersion(TextUtils.isEmpty(message.version) ? "" : message.version)
                    .setMinVersion(TextUtils.isEmpty(message.minVersion) ? "" : message.minVersion)
                    .setMsgId(TextUtils.isEmpty(message.msgId) ? "" : message.msgId)
                    .setMsgType(IMMessage.MsgType.forNumber(message.msgType) == null ? IMMessage.MsgType.MSG_UNKNOWN : IMMessage.MsgType.forNumber(message.msgType));
            // Non-empty encryptContent is Base64-decoded and sent as is; otherwise content is sent
            // as JSON bytes in the default charset, or as empty bytes when content is null.
            builder.setContent(!TextUtils.isEmpty(message.encryptContent) ?
                    ByteString.copyFrom(HTCryptoUtil.Base64Decode(message.encryptContent)) :
                    (message.content != null ? ByteString.copyFrom(message.content.toJson().getBytes()) : ByteString.copyFrom("".getBytes())))

                    .setDeviceId(AndroidUtils.getDeviceId(context))
                    .setSessionId(TextUtils.isEmpty(message.sessionId) ? "" : message.sessionId)
                    .setSessionType(IMMessage.SessionType.forNumber(message.sessionType) == null ? IMMessage.SessionType.SESSION_UNKNOWN : IMMessage.SessionType.forNumber(message.sessionType))
                    .setSenderId(TextUtils.isEmpty(message.senderId) ? "" : message.senderId)
                    .setReceiverId(TextUtils.isEmpty(message.receiverId) ? "" : message.receiverId)
                    .setNotifyType(IMMessage.NotifyType.forNumber(message.notifyType) == null ? IMMessage.NotifyType.NOTIFY_UNKNOWN : IMMessage.NotifyType.forNumber(message.notifyType))
                    .addAllNotifyUsers(message.notifyUsers == null ? new ArrayList<>() : message.notifyUsers == null || message.notifyUsers.size() == 0 ? new ArrayList<>() : message.notifyUsers)
                    .setRole(IMMessage.RoleType.forNumber(message.role) == null ? IMMessage.RoleType.ROLE_UNKNOWN : IMMessage.RoleType.forNumber(message.role))
                    .setClientSendTimestamp(message.clientSendTimestamp)
                    .setMsgStatus(message.msgStatus == null || IMMessage.MsgStatus.forNumber(message.msgStatus.getValue()) == null ? IMMessage.MsgStatus.STA_UNKNOWN : IMMessage.MsgStatus.forNumber(message.msgStatus.getValue()))
                    .setDisplayType(IMMessage.DisplayType.forNumber(message.displayType) == null ? IMMessage.DisplayType.DIS_UNKNOWN : IMMessage.DisplayType.forNumber(message.displayType))
                    .setMsgIdentityKey(message.msgIdentityKey)
                    .setMsgEphemeralKey(message.msgEphemeralKey)
                    .setSnapChatStatus(message.snapChatStatus == null || IMMessage.SnapChatStatus.forNumber(message.snapChatStatus.getValue()) == null ? IMMessage.SnapChatStatus.SNAPCHAT_UNKNOWN : IMMessage.SnapChatStatus.forNumber(message.snapChatStatus.getValue()))
                    .setExtra(message.extraContent != null ? ByteString.copyFrom(message.extraContent.toJson().getBytes()) : ByteString.copyFrom("".getBytes()))
                    .setPlatform(TextUtils.isEmpty(message.platform) ? "android" : message.platform);
            // A missing platform defaults to "android" in the builder above.
            IMMessage.Message m = builder.build();
            LogUtils.i(TAG, "message=" + m.toByteArray().length + ",message.toString()=" + GsonUtils.toJson(m));
            // The result comes back later through onPublishSuccess, which finds the callback by
            // this message's id.
            MqttManager.getInstance().publish(topic, m.toByteArray(), qos);
        }

        @Override
        public void sendStringMessage(String topic, String message, int qos) throws RemoteException {
            // Unlike sendMessage, neither raw send registers a callback, so their publish results
            // reach no caller.
            MqttManager.getInstance().publish(topic, message, qos);
        }

        @Override
        public void sendByteMessage(String topic, byte[] message, int qos) throws RemoteException {
            MqttManager.getInstance().publish(topic, message, qos);
        }

        @Override
        public void startLog() throws RemoteException {
            // Sends log output to the console and opens an appender that uses the cache-dir log
            // folder for both its cache and its files.
            Xlog.setConsoleLogOpen(true);
            String logPath = getLogDir();
            Xlog.appenderOpen(Xlog.LEVEL_INFO, Xlog.AppednerModeAsync, logPath, logPath, "dfimlog", 1, null);
        }

        @Override
        public void stopLog() throws RemoteException {
            // Only turns console output off; the appender stays open until onDestroy closes it.
            Xlog.setConsoleLogOpen(false);
        }

        private String getLogDir() {
            return getCacheDir().getAbsolutePath() + "/log";
        }
    }

    class ConnectCheckTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread and only posts the message, so the connection check itself
            // runs on the main thread.
            handler.sendEmptyMessage(MESSAGE_CHECK);
        }
    }

    class KeepAliveTask extends TimerTask {

        @Override
        public void run() {
            // Posts the keep-alive message, which the handler then broadcasts on the main thread.
            handler.sendEmptyMessage(MESSAGE_KEEP_ALIVE);
        }
    }
}
