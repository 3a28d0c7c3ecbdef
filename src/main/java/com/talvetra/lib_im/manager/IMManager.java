/*
 * Keeps one app-side entry point for instant messaging, whose MQTT connection lives in
 * IMClientService and is reached through the IRemoteClient binder. The order of use is
 * getInstance, then init(Application), which sets mContext and mainHandler and starts binding;
 * onServiceConnected then registers five binder callbacks. Those callbacks, apart from the receive
 * callback, post to mainHandler, update the static sMqttStatus and MqttStatusLiveData, and call
 * single, weakly held listeners. Outgoing messages go through sendMessage(topic, Message): the row
 * is saved as sending, the content is encrypted, the sending and wait-send tables and
 * MsgTimeoutManager are updated, then the message is published and marked sent on success.
 * Incoming payloads are parsed from protobuf and handed to DispatchManager. Per-message database
 * writes are routed through messageSQLiteStatus, and receive, system and session listener lists
 * are notified on the main thread.
 */
package com.talvetra.lib_im.manager;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.bean.DraftBean;
import com.talvetra.lib_im.client.IMClientService;
import com.talvetra.lib_im.client.IOnConnectFailedListener;
import com.talvetra.lib_im.client.IOnConnectLostListener;
import com.talvetra.lib_im.client.IOnConnectSuccessListener;
import com.talvetra.lib_im.client.IOnKeepAliveListener;
import com.talvetra.lib_im.client.IOnReceiveMessageListener;
import com.talvetra.lib_im.client.IOnSendMessageCallBackListener;
import com.talvetra.lib_im.client.IRemoteClient;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.DraftHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.SendingMsgHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.dbhelper.WaitSendMsgHelper;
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
import com.talvetra.lib_im.livedata.MqttStatusLiveData;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.message.dispatch.DispatchManager;
import com.talvetra.lib_im.model.FriendAddContent;
import com.talvetra.lib_im.model.GroupAddContent;
import com.talvetra.lib_im.model.GroupSaveMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.model.SystemMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.TipSnapChat;
import com.talvetra.lib_im.model.UnknownMessageContent;
import com.talvetra.lib_im.mqtt.IMqttAction;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.event.LoginSuccessEvent;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import protobuf.IMMessage;

public class IMManager implements LifecycleOwner, IMqttAction {

    /**
     * Typed as the IMqttAction interface and created lazily by getInstance; ensureServiceBound
     * treats a null value as "not initialised".
     */
    private static IMqttAction instance;
    /**
     * Set in init to the application context and null before that, so binding, content-resolver
     * updates and table helpers all depend on init having run.
     */
    public static Context mContext;
    /**
     * Held for the whole of sendMessage(topic, Message), so the row write, encryption, table
     * bookkeeping and publish of one message never interleave with another send through that
     * method; it is public, so other code can take the same lock.
     */
    public static final Object MESSAGE_LOCK = new Object();

    /**
     * One-shot slot: the success paths call the listener once and then clear and null the
     * reference; connect and reconnect replace it.
     */
    private WeakReference<OnMqttConnectListener> mqttConnectListenerRef;
    /**
     * Stored by connect and reconnect; disconnect nulls userId and password, but only when a
     * remote client was present.
     */
    private String host, userId, password;
    /**
     * Strong lists, so a listener stays until it is removed; a listener added twice is called
     * twice, and each list is iterated inside runnables posted to mainHandler.
     */
    private List<OnReceiveMessageListener> receiveMessageListeners = new ArrayList<>();
    private List<OnReceiveSystemMessageListener> systemMessageListeners = new ArrayList<>();
    private List<OnReceiveSessionMessageListener> sessionMessageListeners = new ArrayList<>();
    private List<OnSendMessageListener> sendMessageListeners = new ArrayList<>();
    /**
     * Each of these weak slots holds at most one listener, a new registration replaces the old
     * one, and the owner must keep its own strong reference or the callback is skipped once the
     * listener is collected.
     */
    private WeakReference<OnMqttConnectLostListener> mqttConnectLostListenerRef;
    private WeakReference<OnKeepAliveListener> keepAliveListenerRef;
    private WeakReference<OnReconnectGetACLListener> reconnectGetACLListenerRef;
    private WeakReference<OnMessageUserInfoChangeListener> userInfoChangeListenerRef;
    private WeakReference<OnMqttConnectFailedListener> mqttConnectFailedListenerRef;

    /**
     * Static, set in onServiceConnected and nulled in onServiceDisconnected; most remote calls
     * check it directly or go through ensureServiceBound first.
     */
    private static IRemoteClient remoteClient;
    private Handler mainHandler;
    /**
     * Static and initially CONNECTING, a value that makes reconnect return at once until a connect
     * callback or a failed reconnect call moves the status on.
     */
    public static MqttStatus sMqttStatus = MqttStatus.CONNECTING;
    private LifecycleRegistry lifecycleRegistry;
    /**
     * The single session whose messages also go to sessionMessageListeners; it is shared by every
     * session listener and overwritten by each add.
     */
    private String sessionId;

    public static boolean isMessageListSuccess = false;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The lifecycle is driven to STARTED immediately, so observers tied to this owner are active
     * as soon as the manager exists; nothing in this class moves it further.
     */
    public IMManager() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /**
     * Double-checked lazy creation under the class lock; the instance is returned as IMqttAction.
     */
    public static IMqttAction getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any other method. A Handler created without arguments uses the calling
     * thread's Looper, so main-thread delivery of every posted callback depends on init being
     * called on the main thread.
     */
    @Override
    public void init(Application context) {
        mContext = context.getApplicationContext();
        mainHandler = new Handler();
        ensureServiceBound();
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns true only when remoteClient is already set. When it is not, binding is started
     * asynchronously and false is returned whether or not bindService accepted, so the current
     * call is dropped and remoteClient arrives later via onServiceConnected. Each call made while
     * binding is pending issues another bindService with the same connection.
     */
    private boolean ensureServiceBound() {
        if (instance == null) {
            LogUtils.e("immanager", "未初始化");
            return false;
        }
        if (remoteClient == null) {
            Intent intent = new Intent(mContext, IMClientService.class);
            if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                LogUtils.e("immanager", "绑定服务失败");
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * The connection wraps the binder in IRemoteClient and registers the service callbacks; those
     * callbacks arrive on binder threads, which is why most of them hop to mainHandler before
     * touching fields or listeners.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteClient = IRemoteClient.Stub.asInterface(service);
            try {
                // Runs directly on the binder thread: the payload is parsed as IMMessage.Message,
                // converted to Message and dispatched by topic; a payload that fails to parse is
                // logged and dropped.
                remoteClient.setOnReceiveMessageListener(new IOnReceiveMessageListener.Stub() {
                    @Override
                    public void onReceive(String topic, byte[] payload) throws RemoteException {
                        try {
                            Message message = ProtoConvertUtil.convertProtoToMessage(IMMessage.Message.parseFrom(payload));
                            DispatchManager.getInstance().dispatch(topic, message);
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }
                    }
                });
                remoteClient.setOnConnectedListener(new IOnConnectSuccessListener.Stub() {
                    @Override
                    public void onConnected(boolean reconnect) throws RemoteException {
                        // Posted so that status changes, the wait-send flush and listener calls
                        // all happen on the mainHandler thread.
                        mainHandler.post(() -> handleConnected(reconnect));
                    }

                    // Order matters: onMqttConnected runs first (keep-alive, sticky login event,
                    // ACL refresh on reconnect), then the status becomes CONNECT_SUCCESS, then
                    // queued messages are flushed, and the one-shot connect listener is called
                    // last.
                    private void handleConnected(boolean reconnect) {
                        LogUtils.i("imdebug", "onConnected连接成功,isReconnect=" + reconnect);
                        IMManager.this.onMqttConnected(reconnect);
                        sMqttStatus = MqttStatus.CONNECT_SUCCESS;
                        MqttStatusLiveData.getInstance().postValue(sMqttStatus);
                        // Hands the wait-send table to SendMsgManager; sendMessage fills that
                        // table when canSendMessage refuses a message.
                        SendMsgManager.getInstance().sendAllWaitSendMsg(mContext);
                        if (mqttConnectListenerRef == null || mqttConnectListenerRef.get() == null) {
                            return;
                        }
                        // After this single call the slot is cleared, so a later connection only
                        // reaches a listener that connect or reconnect stored again.
                        mqttConnectListenerRef.get().onConnectSuccess();
                        mqttConnectListenerRef.clear();
                        mqttConnectListenerRef = null;
                    }
                });
                remoteClient.setOnConnectLostListener(new IOnConnectLostListener.Stub() {
                    @Override
                    public void onConnectLost() throws RemoteException {
                        LogUtils.e("imdebug", "onConnectLost需要重连");
                        mainHandler.post(() -> handleConnectLost());
                    }

                    // Unlike the connect listener, this one is not cleared, so it is called on
                    // every loss until unregistered.
                    private void handleConnectLost() {
                        sMqttStatus = MqttStatus.CONNECT_LOST;
                        MqttStatusLiveData.getInstance().postValue(sMqttStatus);
                        if (mqttConnectLostListenerRef == null || mqttConnectLostListenerRef.get() == null) {
                            return;
                        }
                        mqttConnectLostListenerRef.get().onMqttLost();
                    }
                });
                remoteClient.setOnConnectFailedListener(new IOnConnectFailedListener.Stub() {
                    @Override
                    public void onConnectFailed(int code, String message) throws RemoteException {
                        LogUtils.e("imdebug", "onConnectFailed：" + code + " " + message);
                        mainHandler.post(() -> handleConnectFailed(code, message));
                    }

                    private void handleConnectFailed(int code, String message) {
                        // Code 32100 is handled like a success: the status becomes CONNECT_SUCCESS
                        // and the one-shot connect listener fires, but onMqttConnected and the
                        // wait-send flush from handleConnected do not run on this path.
                        if (code == 32100) {
                            sMqttStatus = MqttStatus.CONNECT_SUCCESS;
                            MqttStatusLiveData.getInstance().postValue(sMqttStatus);
                            if (mqttConnectListenerRef == null || mqttConnectListenerRef.get() == null) {
                                return;
                            }
                            mqttConnectListenerRef.get().onConnectSuccess();
                            mqttConnectListenerRef.clear();
                            mqttConnectListenerRef = null;
                        } else {
                            // Any other code sets CONNECT_FAIL and calls the failed listener,
                            // which stays registered for later failures.
                            sMqttStatus = MqttStatus.CONNECT_FAIL;
                            MqttStatusLiveData.getInstance().postValue(sMqttStatus);
                            if (mqttConnectFailedListenerRef == null || mqttConnectFailedListenerRef.get() == null) {
                                return;
                            }
                            mqttConnectFailedListenerRef.get().onMqttConnectFail(code, message);
                        }
                    }
                });
                remoteClient.setOnKeepAliveListener(new IOnKeepAliveListener.Stub() {
                    @Override
                    public void sendKeepAlive() throws RemoteException {
                        mainHandler.post(() -> handleKeepAlive());
                    }

                    // The service only signals that a keep-alive is due; sending it is left to the
                    // registered listener, and nothing happens when none is set.
                    private void handleKeepAlive() {
                        if (keepAliveListenerRef == null || keepAliveListenerRef.get() == null) {
                            return;
                        }
                        keepAliveListenerRef.get().onSendKeepAlive();
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, isConnected returns false and the next ensureServiceBound call binds
            // again; sMqttStatus is left unchanged here.
            remoteClient = null;
        }
    };

    /**
     * The login event is posted sticky so subscribers registering afterwards still receive it; the
     * ACL listener runs only when the service reports a reconnect.
     */
    private void onMqttConnected(boolean isReconnect) {
        IMUtils.sendKeepAliveMessage();
        EventBus.getDefault().postSticky(new LoginSuccessEvent());
        if (isReconnect && reconnectGetACLListenerRef != null && reconnectGetACLListenerRef.get() != null) {
            reconnectGetACLListenerRef.get().reconnectGetACL();
        }
    }


    /**
     * Casts the content without a check, so a message whose content is not GroupSaveMessageContent
     * throws ClassCastException; the boolean saveFlag is stored as 1 or 0.
     */
    public void updateGroupSQLite(Message msg) {
        GroupSaveMessageContent messageContent = (GroupSaveMessageContent) msg.content;
        int saveFlag = messageContent.saveFlag ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("saveFlag", saveFlag);
        GroupHelper.getInstance().updateGroupByGid(mContext.getContentResolver(), values, messageContent.groupId);
    }


    public void updateGroupTalkStatus(String groupId, TipMessageContent tipMessageContent) {
        // State is 2 when tipType is 3 and 0 for every other tipType.
        int state = 0;
        if (tipMessageContent.tipType == 3) {
            state = 2;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        GroupHelper.getInstance().updateGroupByGid(mContext.getContentResolver(), values, groupId);
    }

    public void updateGroupTalkPersonalStatus(String groupId, TipMessageContent tipMessageContent) {
        // The shutUp column becomes 2 when tipType is 9 and 1 for any other tipType.
        int shutUp = 1;
        if (tipMessageContent.tipType == 9) {
            shutUp = 2;
        }
        ContentValues values = new ContentValues();
        values.put("shutUp", shutUp);
        GroupHelper.getInstance().updateGroupByGid(mContext.getContentResolver(), values, groupId);
    }

    /**
     * tipType 7 writes the time parsed from tipJson, and tipType 8 writes 0; sessionType 2 updates
     * the user row and sessionType 3 the group row keyed by the same id. Example: tipType 7,
     * sessionType 3 and a parsed time of 30 set that group's snapChatTime to 30. Any other tipType
     * or sessionType changes nothing.
     */
    public void updateSnapChatStatus(String userId, int sessionType, TipMessageContent tipMessageContent) {
        if (tipMessageContent.tipType == 7) {
            TipSnapChat fromJson = GsonUtils.fromJson(tipMessageContent.tipJson, TipSnapChat.class);
            if (sessionType == 2) {
                ContentValues values = new ContentValues();
                values.put("snapChatTime", fromJson.time);
                UserInfoHelper.getInstance().updateUser(mContext.getContentResolver(), userId, values);
            } else if (sessionType == 3) {
                ContentValues values = new ContentValues();
                values.put("snapChatTime", fromJson.time);
                GroupHelper.getInstance().updateGroupByGid(mContext.getContentResolver(), values, userId);
            }
        } else if (tipMessageContent.tipType == 8) {
            if (sessionType == 2) {
                ContentValues values = new ContentValues();
                values.put("snapChatTime", 0);
                UserInfoHelper.getInstance().updateUser(mContext.getContentResolver(), userId, values);
            } else if (sessionType == 3) {
                ContentValues values = new ContentValues();
                values.put("snapChatTime", 0);
                GroupHelper.getInstance().updateGroupByGid(mContext.getContentResolver(), values, userId);
            }
        }
    }


    /**
     * receivedTimestamp is derived from clientSendTimestamp first, so it is set before the row is
     * saved.
     */
    public void postChatMessage(Message message) {
        message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
        // A message from another user or another device is always saved as received and used to
        // refresh the sender's profile. One from this user on this device is saved only when
        // msgType is not 3006 and either senderId is non-empty or msgType is 1103.
        if (!message.senderId.equals(UserInfoUtil.getUserId())
                || !message.deviceId.equals(AndroidUtils.getDeviceId(mContext))
                || message.msgType != 3006 &&
                (!TextUtils.isEmpty(message.senderId) || message.msgType == 1103)) {
            messageSQLiteStatus(message, 1, message.topic);
            updateUserInfoFromMessage(message);
        }
        // A one-element list, because the receive listener APIs take lists.
        List<Message> messageList = new ArrayList<>();
        messageList.add(message);
        // Listeners are called 500 ms later on the mainHandler thread; session listeners only hear
        // it when a session is set and the message's sessionId equals it.
        mainHandler.postDelayed(() -> {
            for (OnReceiveMessageListener listener : receiveMessageListeners) {
                listener.onMessageReceive(messageList);
            }
            if (!TextUtils.isEmpty(sessionId) && message.sessionId.equals(sessionId)) {
                for (OnReceiveSessionMessageListener listener : sessionMessageListeners) {
                    listener.onSessionMessageReceive(messageList);
                }
            }

        }, 500);
    }


    /**
     * A change is counted only when both the cached and the incoming value are non-empty and
     * differ, for either nickname or portrait. Every non-empty incoming field is then written, so
     * with cached nickname "A", incoming "B" and the same portrait "p" on both sides, both
     * nickname=B and portrait=p are stored, and the change listener is called.
     */
    private void updateUserInfoFromMessage(Message message) {
        UserInfoResponse userInfo = UserInfoHelper.getInstance()
                .getUserInfoByUserId(Utils.getApp(), message.senderId);
        if (userInfo == null || message.content == null) {
            return;
        }
        ContentValues values = new ContentValues();
        boolean changed = !TextUtils.isEmpty(userInfo.nickName) && !TextUtils.isEmpty(message.content.fromNickName)
                && !userInfo.nickName.equals(message.content.fromNickName)
                || !TextUtils.isEmpty(userInfo.portrait) && !TextUtils.isEmpty(message.content.fromPortrait)
                && !userInfo.portrait.equals(message.content.fromPortrait);
        if (changed) {
            if (!TextUtils.isEmpty(message.content.fromNickName)) {
                values.put("nickname", message.content.fromNickName);
            }
            if (!TextUtils.isEmpty(message.content.fromPortrait)) {
                values.put("portrait", message.content.fromPortrait);
            }
            UserInfoHelper.getInstance()
                    .updateUserInfoByUserId(Utils.getApp(), message.senderId, values);
            if (userInfoChangeListenerRef != null && userInfoChangeListenerRef.get() != null) {
                userInfoChangeListenerRef.get().onMessageUserInfoChange(message);
            }
        }
    }


    /**
     * The conversation id comes from the topic, so which row is updated depends on the topic
     * passed in.
     */
    private void updateRecallMessage(Message message, String topic) {
        MessageHelper.getInstance()
                .updateRecallMsgType(mContext, message, IMUtils.getIdFromTopic(topic));
    }


    /**
     * Content types excluded by shouldPersistMessage are skipped without any write.
     */
    private void saveMessageToDb(Message message, String receiverId) {
        if (shouldPersistMessage(message)) {
            MessageHelper.getInstance().addOneMessage(Utils.getApp(), message, receiverId, false, true);
        }
    }

    /**
     * The row is marked NORMAL; readTimestamp falls back to the current time when the message
     * carries 0, and receivedTimestamp is copied as it is.
     */
    private void updateSendSuccessStatus(Message message, String receiverId) {
        if (shouldPersistMessage(message)) {
            ContentValues values = new ContentValues();
            values.put("msgStatus", MessageStatus.NORMAL.getValue());
            values.put("readTimestamp", message.readTimestamp != 0 ? message.readTimestamp : System.currentTimeMillis());
            values.put("receivedTimestamp", message.receivedTimestamp);
            LogUtils.i("immanager", "updateMessageSendSuccessSQLite: " + MessageHelper.getInstance()
                    .updateMessageByMsgId(Utils.getApp(), receiverId, message.msgId, values));
        }
    }


    /**
     * Excludes four content types; null content passes because instanceof is false for null, so
     * such messages are persisted.
     */
    private boolean shouldPersistMessage(Message message) {
        return !(message.content instanceof UnknownMessageContent) &&
                !(message.content instanceof SystemMessageContent) &&
                !(message.content instanceof FriendAddContent) &&
                !(message.content instanceof GroupAddContent);
    }

    /**
     * System messages are not stored here and are posted without the 500 ms delay used for chat
     * messages.
     */
    public void postSystemMessage(Message message) {
        mainHandler.post(() -> {
            for (OnReceiveSystemMessageListener listener : systemMessageListeners) {
                listener.onSystemMessageReceive(message);
            }
        });
    }

    /**
     * The listener slot is replaced before validation, so even a call with an empty userId or
     * password drops the previous pending listener. Unlike reconnect, this method neither binds
     * the service nor changes sMqttStatus, and it does nothing while remoteClient is null.
     */
    @Override
    public void connect(String host, String clientId, String userId, String password,
                        OnMqttConnectListener listener) {
        this.mqttConnectListenerRef = new WeakReference<>(listener);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            return;
        }
        this.host = host;
        this.userId = userId;
        this.password = password;
        if (remoteClient != null)
            try {
                remoteClient.connect(this.host, this.userId, this.password, clientId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void reconnect(String host, String clientId, String userId, String password,
                          OnMqttConnectListener listener) {
        if (!ensureServiceBound()) {
            return;
        }
        // Drops the call while a connection attempt is in progress, which also covers the initial
        // CONNECTING value.
        if (sMqttStatus == MqttStatus.CONNECTING) {
            return;
        }
        // The listener is replaced only after the binding and status guards pass, but before the
        // credential check.
        this.mqttConnectListenerRef = new WeakReference<>(listener);
        LogUtils.i("immanager", "重新连接host=" + host + ",clientId=" + clientId + ",userId=" + userId);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            return;
        }
        // CONNECTING is published before the remote call; only a RemoteException resets it to
        // CONNECT_FAIL here, and otherwise a later service callback decides the outcome.
        sMqttStatus = MqttStatus.CONNECTING;
        MqttStatusLiveData.getInstance().postValue(sMqttStatus);
        this.host = host;
        this.userId = userId;
        this.password = password;
        if (remoteClient != null) {
            try {
                remoteClient.reconnect(host, userId, password, clientId);
            } catch (RemoteException e) {
                e.printStackTrace();
                sMqttStatus = MqttStatus.CONNECT_FAIL;
                MqttStatusLiveData.getInstance().postValue(sMqttStatus);
            }
        }
    }


    @Override
    public void subscribeTopic(String topic, int qos) {
        if (remoteClient != null)
            try {
                LogUtils.i("immanager", "订阅topic=" + topic + ",qos=" + qos);
                remoteClient.subscribeTopic(topic, qos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void unSubscribeTopic(String topic) {
        if (remoteClient != null)
            try {
                LogUtils.i("immanager", "取消订阅topic=" + topic);
                remoteClient.unSubscribeTopic(topic);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void disconnect() {
        if (remoteClient != null) {
            try {
                remoteClient.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            userId = null;
            password = null;
        }
    }

    @Override
    public void sendMessage(String topic, String content) {
        if (!ensureServiceBound()) {
            return;
        }
        try {
            remoteClient.sendStringMessage(topic, content, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(String topic, byte[] payload) {
        if (!ensureServiceBound()) {
            return;
        }
        try {
            remoteClient.sendByteMessage(topic, payload, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendMessage(String topic, Message message) {
        synchronized (MESSAGE_LOCK) {
            if (message == null) {
                return;
            }
            LogUtils.i("imdebug", "发送topic=" + topic + ",message=" + GsonUtils.toJson(message));
            // The topic is stored on the message so later database updates can derive the
            // conversation id from it.
            message.topic = topic;
            if (shouldPersistMessage(message)) {
                // The row is written as sending (state 2) before anything else, so the later
                // success and failure updates find it.
                messageSQLiteStatus(message, 2, topic);
            }
            try {
                // Encryption runs before the table bookkeeping and before queueing, so a queued
                // message keeps the encrypted fields.
                encryptMessage(message);
                // sessionType 4 skips the sending table here and MsgTimeoutManager below, so its
                // publish result is tracked only through listeners.
                if (message.sessionType != 4) {
                    // Removing the message from the wait-send table before adding it to the
                    // sending table lets a message resent from the wait queue move from one table
                    // to the other.
                    WaitSendMsgHelper.getInstance().deleteWaitSendMsg(mContext, message.msgId);
                    SendingMsgHelper.getInstance().insertSendingMsg(mContext, message.msgId);
                }
                if (!canSendMessage(topic, message)) {
                    // By this point canSendMessage has already called notifySendFail, which
                    // removed the sending row and marked the message FAILED; the message is then
                    // queued for the next successful connection, including sessionType 4.
                    WaitSendMsgHelper.getInstance().insertWaitSendMsg(mContext, message);
                    return;
                }
                // A publish without its completion (lost in a reconnect) is resent, then failed.
                if (message.sessionType != 4) {
                    MsgTimeoutManager.getInstance().add(message);
                }
                // Published with QoS 2; the callback runs on a binder thread and rebuilds the
                // message from the returned payload rather than reusing this object.
                remoteClient.sendMessage(topic, message, 2, new IOnSendMessageCallBackListener.Stub() {
                    @Override
                    public void onPublish(boolean result, byte[] payload) throws RemoteException {
                        try {
                            LogUtils.i("imdebug", "发送成功与否=" + result);
                            Message completedMessage = ProtoConvertUtil.convertProtoToMessage(IMMessage.Message.parseFrom(payload));
                            LogUtils.i("imdebug", "发送的回调payload转换的message=" + GsonUtils.toJson(completedMessage));
                            completedMessage.receivedTimestamp = IMUtils.correctMessageReceiveTime(completedMessage.clientSendTimestamp);
                            completedMessage.readTimestamp = System.currentTimeMillis();
                            // Only a successful publish marks the row sent and clears the sending
                            // table and timeout entry; on failure listeners get result false and
                            // those entries remain.
                            if (result) {
                                IMManager.this.messageSQLiteStatus(completedMessage, 3, topic);
                            }
                            if (result && completedMessage.sessionType != 4) {
                                SendingMsgHelper.getInstance().deleteSendingMsg(mContext, completedMessage.msgId);
                                MsgTimeoutManager.getInstance().remove(completedMessage.msgId);
                            }
                            mainHandler.post(() -> notifySendSuccessListeners(completedMessage, result));
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.i("imdebug", "InvalidProtocolBufferException_e=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    private void notifySendSuccessListeners(Message completedMessage, boolean result) {
                        for (OnSendMessageListener listener : sendMessageListeners) {
                            listener.onSendSuccess(completedMessage, result);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure: an empty topic gives -1005, an
     * unbound service -1001, and no connection -1006.
     */
    private boolean canSendMessage(String topic, Message message) {
        if (TextUtils.isEmpty(topic)) {
            notifySendFail(message, -1005);
            return false;
        }
        if (!ensureServiceBound()) {
            notifySendFail(message, -1001);
            return false;
        }
        if (!isConnected()) {
            notifySendFail(message, -1006);
            return false;
        }
        return true;
    }


    @Override
    public Message sendRtcMessage(String topic, Message message) {
        sendMessage(topic, message);
        return dealRtcMessage(message);
    }

    /**
     * Builds a separate call-record message whose msgId is the content's msgid; direction is 1
     * when this user sent it and 2 otherwise, and content type 2 uses the video builder while type
     * 1 uses the voice builder.
     */
    public Message dealRtcMessage(Message message) {
        Message newMessage = null;
        RTCMessageContent messageContent = (RTCMessageContent) message.content;
        if (messageContent.status != 1) return null;
        MessageBuilder builder = new MessageBuilder.Builder().setDeviceId(message.deviceId).setMsgId(messageContent.msgid)
                .setSenderId(message.senderId).setReceiverId(message.receiverId)
                .setSessionId(message.sessionId).setSessionType(message.sessionType)
                .setTopic(message.topic)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue())).build();
        int direction;
        if (message.senderId.equals(UserInfoUtil.getUserId())) {
            direction = 1;
        } else {
            direction = 2;
        }
        if (messageContent.type == 2) {
            newMessage = builder.createVideoCallMessage(0L, direction, messageContent);
        } else if (messageContent.type == 1) {
            newMessage = builder.createVoiceCallMessage(0L, direction, messageContent);
        }
        int state;
        // For this user's own calls, state 2 makes messageSQLiteStatus set msgStatus to SENDING
        // over the NORMAL status from the builder and save the record under receiverId; other
        // calls use state 1 and the id from the topic.
        if (message.senderId.equals(UserInfoUtil.getUserId())) {
            state = 2;
        } else {
            newMessage.receivedTimestamp = IMUtils.correctMessageReceiveTime(newMessage.clientSendTimestamp);
            state = 1;
        }
        messageSQLiteStatus(newMessage, state, message.topic);
        // postChatMessage then applies its own rules and may save the record again as received
        // before notifying listeners.
        postChatMessage(newMessage);
        return newMessage;
    }

    /**
     * Encrypts only when the message has content and an encryptKey. When there is no key, or
     * SignalProtocol returns null, encryptContent and both key fields are set to empty strings so
     * no earlier values go out with the message.
     */
    private void encryptMessage(Message message) {
        if (message.content != null && !TextUtils.isEmpty(message.encryptKey)) {
            String encryptedContent = SignalProtocol.getInstance().encrypt(message, message.receiverId, 1);
            if (encryptedContent != null) {
                message.encryptContent = encryptedContent;
            } else {
                message.encryptContent = "";
                message.msgEphemeralKey = "";
                message.msgIdentityKey = "";
            }
        } else {
            message.encryptContent = "";
            message.msgEphemeralKey = "";
            message.msgIdentityKey = "";
        }
    }

    // state: 1 = received, 2 = sending, 3 = sent successfully
    public void messageSQLiteStatus(Message message, int state, String topic) {
        // sessionType 5 rows are stored under this fixed id instead of a receiver or topic id;
        // notifySendFail uses the same id so its update finds those rows.
        String sessionId = "999999";
        // msgType 1011 goes to updateRecallMessage: on success (state 3) it uses the topic passed
        // in, on receipt (state 1) the message's own topic, and sending (state 2) writes nothing.
        if (message.msgType == 1011) {
            if (state == 3) {
                updateRecallMessage(message, topic);
            } else if (state == 1) {
                updateRecallMessage(message, message.topic);
            }
        } else if (message.msgType == 1014) {
            if (state == 1) {
                updateReadStatus(message, topic);
            }
        } else {
            if (state == 2) {
                // A sending row gets status SENDING and a receivedTimestamp derived from
                // clientSendTimestamp before it is inserted.
                message.msgStatus = MessageStatus.SENDING;
                message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
                if (message.sessionType == 5) {
                    saveMessageToDb(message, sessionId);
                } else {
                    saveMessageToDb(message, message.receiverId);
                }
            } else if (state == 3) {
                updateSendSuccessStatus(message, message.sessionType == 5 ? sessionId : message.receiverId);
            } else if (state == 1) {
                // Received rows are keyed by the id taken from the topic rather than by
                // receiverId.
                String formId = IMUtils.getIdFromTopic(message.topic);
                if (message.sessionType == 5) {
                    saveMessageToDb(message, sessionId);
                } else {
                    saveMessageToDb(message, formId);
                }
            }
        }
    }

    private void updateReadStatus(Message message, String topic) {
        // Marks the messages of the conversation whose id comes from the topic as READED.
        MessageHelper.getInstance().updateReadMsgType(message, IMUtils.getIdFromTopic(topic), MessageStatus.READED.getValue());
    }

    /**
     * The message is removed from the sending table and marked FAILED under the id its row was
     * saved with before listeners hear about it. A null message is ignored.
     */
    public void notifySendFail(Message message, int resultCode) {
        if (message == null) {
            return;
        }
        SendingMsgHelper.getInstance().deleteSendingMsg(mContext, message.msgId);
        ContentValues values = new ContentValues();
        values.put("msgStatus", MessageStatus.FAILED.getValue());
        MessageHelper.getInstance().updateMessageByMsgId(Utils.getApp(),
                message.sessionType == 5 ? "999999" : message.receiverId, message.msgId, values);
        mainHandler.post(() -> notifySendFailListeners(message, resultCode));
    }

    private void notifySendFailListeners(Message message, int resultCode) {
        for (OnSendMessageListener listener : sendMessageListeners) {
            listener.onSendFailed(message, resultCode);
        }
    }

    /**
     * Only notifies send listeners on the mainHandler thread; no row is changed.
     */
    public void uploadFileSuccess(Message message) {
        mainHandler.post(() -> notifyUploadSuccessListeners(message));
    }

    private void notifyUploadSuccessListeners(Message message) {
        for (OnSendMessageListener listener : sendMessageListeners) {
            listener.onUploadSuccess(message);
        }
    }


    @Override
    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        receiveMessageListeners.add(listener);
    }

    @Override
    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        receiveMessageListeners.remove(listener);
    }

    @Override
    public void addOnReceiveSessionMessageListener(String session, OnReceiveSessionMessageListener listener) {
        if (listener == null) {
            return;
        }
        sessionId = session;
        sessionMessageListeners.add(listener);
    }

    @Override
    public void removeOnReceiveSessionMessageListener(OnReceiveSessionMessageListener listener) {
        if (listener == null) {
            return;
        }
        if (!sessionMessageListeners.contains(listener)) {
            return;
        }
        sessionId = null;
        sessionMessageListeners.remove(listener);
    }

    @Override
    public void addOnReceiveSystemMessageListener(OnReceiveSystemMessageListener listener) {
        if (listener == null) {
            return;
        }
        systemMessageListeners.add(listener);
    }

    @Override
    public void removeOnReceiveSystemMessageListener(OnReceiveSystemMessageListener listener) {
        if (listener == null) {
            return;
        }
        systemMessageListeners.remove(listener);
    }

    @Override
    public void addOnSendMessageListener(OnSendMessageListener listener) {
        if (listener == null) {
            return;
        }
        sendMessageListeners.add(listener);
    }

    @Override
    public void removeSendMessageListener(OnSendMessageListener listener) {
        if (listener == null) {
            return;
        }
        sendMessageListeners.remove(listener);
    }

    @Override
    public void registerOnMqttConnectLostListenerList(OnMqttConnectLostListener listener) {
        mqttConnectLostListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregisterOnMqttConnectLostListenerList() {
        if (mqttConnectLostListenerRef != null) {
            mqttConnectLostListenerRef.clear();
            mqttConnectLostListenerRef = null;
        }
    }

    @Override
    public void registerOnKeepAliveListener(OnKeepAliveListener listener) {
        keepAliveListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregisterOnKeepAliveListener() {
        if (keepAliveListenerRef != null) {
            keepAliveListenerRef.clear();
            keepAliveListenerRef = null;
        }
    }

    @Override
    public void registerOnReconnectGetACLListener(OnReconnectGetACLListener listener) {
        reconnectGetACLListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregisterOnReconnectGetACLListener() {
        if (reconnectGetACLListenerRef != null) {
            reconnectGetACLListenerRef.clear();
            reconnectGetACLListenerRef = null;
        }
    }

    @Override
    public void registerOnMessageUserInfoChangeListener(OnMessageUserInfoChangeListener listener) {
        userInfoChangeListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregisterOnMessageUserInfoChangerListener() {
        if (userInfoChangeListenerRef != null) {
            userInfoChangeListenerRef.clear();
            userInfoChangeListenerRef = null;
        }
    }

    @Override
    public void registerOnMqttConnectFailedListener(OnMqttConnectFailedListener listener) {
        mqttConnectFailedListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void unregisterOnMqttConnectFailedListener() {
        if (mqttConnectFailedListenerRef != null) {
            mqttConnectFailedListenerRef.clear();
            mqttConnectFailedListenerRef = null;
        }
    }


    @Override
    public void saveDraft(DraftBean bean) {
        DraftHelper.getInstance().saveDraft(mContext.getContentResolver(), bean);
    }

    @Override
    public DraftBean getDraft(String targetId) {
        return DraftHelper.getInstance().getDraft(mContext, targetId);
    }

    @Override
    public boolean deleteDraft(String targetId) {
        return DraftHelper.getInstance().deleteDraft(mContext.getContentResolver(), targetId);
    }

    @Override
    public boolean isConnected() {
        if (remoteClient == null) {
            return false;
        }
        try {
            return remoteClient.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Connection states kept in sMqttStatus and posted to MqttStatusLiveData by the callbacks and
     * by reconnect.
     */
    public enum MqttStatus {
        CONNECTING,
        CONNECT_FAIL,
        CONNECT_LOST,
        CONNECT_SUCCESS
    }
}
