/*
 * Defines a cross-process contract for a messaging client: connecting, reconnecting and
 * disconnecting, topic subscriptions, connection state, listener registration, message sending and
 * log toggling. Stub is the receiving side, a Binder whose onTransact reads each call's Parcel by
 * transaction code and invokes the matching method on the concrete subclass. Proxy is the calling
 * side; it writes the interface token and then the arguments in exactly the order Stub reads them.
 * Connect, reconnect, disconnect, subscribeTopic, unSubscribeTopic and isConnected wait for a
 * reply, while the setters, sends and log toggles are sent one-way. When a transaction reports it
 * was not handled and a fallback was registered through setDefaultImpl, Proxy forwards the call to
 * it; Default is a do-nothing implementation of the same interface.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talvetra.lib_im.model.Message;

/**
 * 远程客户端
 */
public interface IRemoteClient extends IInterface {

    /**
     * Sent as a two-way transaction, so through Proxy the caller blocks until the service replies,
     * and any exception the service records in the reply is rethrown here.
     */
    void connect(String host, String userId, String token, String clientId) throws RemoteException;

    /**
     * 重连
     *
     * @param host     连接地址
     * @param userId   用户id
     * @param token    密码
     * @param clientId 客户端id
     */
    void reconnect(String host, String userId, String token, String clientId) throws RemoteException;

    /**
     * Two-way with no arguments beyond the interface token; the caller waits for the service to
     * finish and sees its exception, if any.
     */
    void disconnect() throws RemoteException;

    /**
     * 订阅主题
     *
     * @param topic String主题
     * @param qos   等级
     */
    void subscribeTopic(String topic, int qos) throws RemoteException;

    /**
     * 解除订阅主题
     *
     * @param topic String主题
     */
    void unSubscribeTopic(String topic) throws RemoteException;

    /**
     * 当前是否连接
     *
     * @return true则已经连接
     */
    boolean isConnected() throws RemoteException;

    /**
     * 设置接收消息回调
     *
     * @param messageListener
     */
    void setOnReceiveMessageListener(IOnReceiveMessageListener messageListener) throws RemoteException;

    /**
     * 设置连接成功回调
     *
     * @param connectSuccessListener
     */
    void setOnConnectedListener(IOnConnectSuccessListener connectSuccessListener) throws RemoteException;

    /**
     * 设置连接断开回调
     *
     * @param connectLostListener
     */
    void setOnConnectLostListener(IOnConnectLostListener connectLostListener) throws RemoteException;

    /**
     * 设置连接失败回调
     *
     * @param connectFailedListener
     */
    void setOnConnectFailedListener(IOnConnectFailedListener connectFailedListener) throws RemoteException;


    /**
     * 设置发送保持活动时间回调
     *
     * @param keepAliveListener
     */
    void setOnKeepAliveListener(IOnKeepAliveListener keepAliveListener) throws RemoteException;

    /**
     * 发送消息
     *
     * @param topic           主题
     * @param message         消息
     * @param qos             消息传递时的 QOS 等级
     * @param callBackListener 发送结果回调
     */
    void sendMessage(String topic, Message message, int qos, IOnSendMessageCallBackListener callBackListener) throws RemoteException;

    /**
     * One-way: the caller gets no result and no exception from the service; topic, message and qos
     * are written and read back in that order.
     */
    void sendStringMessage(String topic, String message, int qos) throws RemoteException;

    /**
     * One-way like sendStringMessage; the bytes travel via writeByteArray on the proxy side and
     * are read back with createByteArray by Stub.
     */
    void sendByteMessage(String topic, byte[] message, int qos) throws RemoteException;

    /**
     * One-way with no arguments; the proxy returns without waiting for the service to act.
     */
    void startLog() throws RemoteException;

    /**
     * One-way with no arguments, mirroring startLog.
     */
    void stopLog() throws RemoteException;


    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IRemoteClient {
        /**
         * Written as the first item of every outgoing Parcel, checked by enforceInterface on
         * receipt and used as the key for queryLocalInterface, so both ends must use the identical
         * string or incoming calls are rejected.
         */
        private static final String DESCRIPTOR = "com.talvetra.lib_im.client.IRemoteClient";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this same
            // binder return it, which asInterface relies on to skip the proxy when caller and
            // service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.talvetra.lib_im.client.IRemoteClient interface,
         * generating a proxy if needed.
         */
        public static IRemoteClient asInterface(IBinder obj) {
            // A null binder, such as an absent service connection, yields a null interface instead
            // of a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the service's own process this returns the Stub attached in the constructor, so
            // calls go straight to it without any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteClient))) {
                return ((IRemoteClient) iin);
            }
            // Otherwise the binder belongs to another process and every call is marshalled through
            // a new Proxy wrapping it.
            return new IRemoteClient.Stub.Proxy(obj);
        }

        /**
         * One-shot registration of the process-wide fallback: once a non-null impl is stored a
         * second call throws IllegalStateException, while passing null stores nothing, returns
         * false and leaves the slot open.
         */
        public static boolean setDefaultImpl(IRemoteClient impl) {
            if (IRemoteClient.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IRemoteClient.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the registered fallback, or null when none was set; each Proxy method consults
         * this only when a transaction reports it was unhandled.
         */
        public static IRemoteClient getDefaultImpl() {
            return IRemoteClient.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case must read values in the same order and types that the matching Proxy
            // method wrote them; a mismatch is not detected and yields wrong values instead.
            switch (code) {
                // Answers the platform's descriptor query with DESCRIPTOR; no interface token is
                // expected for this code, so enforceInterface is not called.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connect: {
                    // Checks the token Proxy wrote first; on a mismatch Parcel throws
                    // SecurityException before any argument is read or the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    // The four strings arrive positionally in the order host, userId, token,
                    // clientId. Swapping parameters in the interface changes their meaning without any
                    // error.
                    this.connect(data.readString(), data.readString(), data.readString(), data.readString());
                    // Marks the reply as exception-free; Proxy's readException consumes this
                    // marker before reading anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same four-string layout as connect, only the transaction code differs.
                    this.reconnect(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_subscribeTopic:
                    data.enforceInterface(DESCRIPTOR);
                    // Topic is read before qos, matching the write order in Proxy.subscribeTopic.
                    this.subscribeTopic(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unSubscribeTopic:
                    data.enforceInterface(DESCRIPTOR);
                    this.unSubscribeTopic(data.readString());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isConnected:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean is encoded as int 1 or 0 after the no-exception marker; Proxy
                    // reads readException first and then the int, so these two writes must stay in
                    // this order.
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                // One-way codes get a null reply from Proxy, so no writeNoException is written;
                // the listener binder is wrapped by its own asInterface, giving the service the
                // caller's object in-process, a proxy that calls back across processes, or null
                // for a null binder.
                case TRANSACTION_setOnReceiveMessageListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.setOnReceiveMessageListener(IOnReceiveMessageListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnConnectedListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.setOnConnectedListener(IOnConnectSuccessListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnConnectLostListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.setOnConnectLostListener(IOnConnectLostListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnConnectFailedListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.setOnConnectFailedListener(IOnConnectFailedListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_setOnKeepAliveListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.setOnKeepAliveListener(IOnKeepAliveListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the reads run topic, presence
                    // flag, Message, qos, callback binder; for example a non-null message arrives
                    // as string, int 1, the Message's own fields, qos int, binder, while a null
                    // message arrives as string, int 0, qos, binder.
                    this.sendMessage(data.readString(), (0 != data.readInt()) ? Message.CREATOR.createFromParcel(data) : null, data.readInt(), IOnSendMessageCallBackListener.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_sendStringMessage:
                    data.enforceInterface(DESCRIPTOR);
                    this.sendStringMessage(data.readString(), data.readString(), data.readInt());
                    return true;
                case TRANSACTION_sendByteMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads back the length-prefixed array written by
                    // writeByteArray in Proxy.sendByteMessage.
                    this.sendByteMessage(data.readString(), data.createByteArray(), data.readInt());
                    return true;
                case TRANSACTION_startLog:
                    data.enforceInterface(DESCRIPTOR);
                    this.startLog();
                    return true;
                case TRANSACTION_stopLog:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopLog();
                    return true;
            }
            // Codes not listed above go to Binder's own handling; a false result there is what
            // triggers the default-implementation fallback in Proxy.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps the remote binder; every method obtains Parcels, writes the token and arguments,
         * transacts and recycles the Parcels in finally so they go back to the pool on every path,
         * including early returns and exceptions.
         */
        static class Proxy implements IRemoteClient {
            /**
             * Static, so one fallback is shared by all proxies in the process; it is assigned only
             * through Stub.setDefaultImpl.
             */
            public static IRemoteClient sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so passing the interface
                // through another Parcel hands over the original binder.
                return mRemote;
            }

            @Override
            public void connect(String host, String userId, String token, String clientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because Stub's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(host);
                    _data.writeString(userId);
                    _data.writeString(token);
                    _data.writeString(clientId);
                    // Flag 0 makes this a two-way call that waits for the reply; a false status
                    // means the receiving side did not handle this code.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_connect, _data, _reply, 0);

                    // Falls back only when the call was unhandled and a fallback exists; the
                    // fallback's own result or exception replaces the remote one.
                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        IRemoteClient.Stub.getDefaultImpl().connect(host, userId, token, clientId);
                        return;
                    }
                    // Rethrows any exception the service recorded in the reply, otherwise just
                    // consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void reconnect(String host, String userId, String token, String clientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(host);
                    _data.writeString(userId);
                    _data.writeString(token);
                    _data.writeString(clientId);
                    // Same layout and fallback rule as connect, using the reconnect code.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_reconnect, _data, _reply, 0);
                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        IRemoteClient.Stub.getDefaultImpl().reconnect(host, userId, token, clientId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is written, since disconnect takes no arguments.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        IRemoteClient.Stub.getDefaultImpl().disconnect();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribeTopic(String topic, int qos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // qos follows topic, the order Stub reads them in.
                    _data.writeInt(qos);
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_subscribeTopic, _data, _reply, 0);
                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        IRemoteClient.Stub.getDefaultImpl().subscribeTopic(topic, qos);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unSubscribeTopic(String topic) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // Single-argument two-way call with the same fallback and exception handling
                    // as subscribeTopic.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_unSubscribeTopic, _data, _reply, 0);
                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        IRemoteClient.Stub.getDefaultImpl().unSubscribeTopic(topic);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_isConnected, _data, _reply, 0);

                    if (!_status && IRemoteClient.Stub.getDefaultImpl() != null) {
                        // The fallback's answer is returned directly; the finally block still
                        // recycles both Parcels.
                        return IRemoteClient.Stub.getDefaultImpl().isConnected();
                    }
                    _reply.readException();
                    // Any non-zero int counts as connected, so only 0 means not connected.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only on the remote path, where _result was assigned after readException
                // succeeded.
                return _result;
            }

            @Override
            public void setOnReceiveMessageListener(IOnReceiveMessageListener messageListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, so the service's setter receives
                    // null.
                    _data.writeStrongBinder(((messageListener != null) ? (messageListener.asBinder()) : (null)));
                    // FLAG_ONEWAY with a null reply: transact returns without waiting, and an
                    // exception thrown by the service's setter is not reported back to this
                    // caller.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_setOnReceiveMessageListener, _data, null, IBinder.FLAG_ONEWAY);

                    // Returns when the call was handled or no fallback exists; only an unhandled
                    // call with a registered fallback continues below.
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The fallback receives the original listener object, not its binder.
                    IRemoteClient.Stub.getDefaultImpl().setOnReceiveMessageListener(messageListener);
                } finally {
                    // Only the data Parcel exists to recycle, since one-way calls obtain no reply.
                    _data.recycle();
                }
            }

            @Override
            public void setOnConnectedListener(IOnConnectSuccessListener connectSuccessListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same null-to-null-binder handling as setOnReceiveMessageListener.
                    _data.writeStrongBinder(((connectSuccessListener != null) ? (connectSuccessListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_setOnConnectedListener, _data, null, IBinder.FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().setOnConnectedListener(connectSuccessListener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnConnectLostListener(IOnConnectLostListener connectLostListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way like the other listener setters, so registration is not
                    // confirmed to the caller.
                    _data.writeStrongBinder(((connectLostListener != null) ? (connectLostListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_setOnConnectLostListener, _data, null, IBinder.FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().setOnConnectLostListener(connectLostListener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnConnectFailedListener(IOnConnectFailedListener connectFailedListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null listener becomes a null binder, which Stub turns back into a null
                    // listener.
                    _data.writeStrongBinder(((connectFailedListener != null) ? (connectFailedListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_setOnConnectFailedListener, _data, null, IBinder.FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().setOnConnectFailedListener(connectFailedListener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnKeepAliveListener(IOnKeepAliveListener keepAliveListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same one-way listener registration pattern, using the keep-alive code.
                    _data.writeStrongBinder(((keepAliveListener != null) ? (keepAliveListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_setOnKeepAliveListener, _data, null, IBinder.FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().setOnKeepAliveListener(keepAliveListener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String topic, Message message, int qos, IOnSendMessageCallBackListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // A presence flag precedes the message: 1 followed by the Message's own
                    // fields, or 0 with nothing after it; Stub checks this int before calling
                    // Message.CREATOR.
                    if ((message != null)) {
                        _data.writeInt(1);
                        // Whatever writeToParcel writes here must be exactly what
                        // Message.CREATOR.createFromParcel reads on the other side, or qos and the
                        // callback are read from the wrong position.
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(qos);
                    // The callback binder goes last, after qos, matching Stub's read order.
                    _data.writeStrongBinder(((listener != null) ? (listener.asBinder()) : (null)));

                    // One-way, so the outcome of the send reaches the caller only if the service
                    // invokes the callback listener.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_sendMessage, _data, null, FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().sendMessage(topic, message, qos, listener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendStringMessage(String topic, String message, int qos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // The message string sits between topic and qos, matching Stub's three reads.
                    _data.writeString(message);
                    _data.writeInt(qos);
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_sendStringMessage, _data, null, FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().sendStringMessage(topic, message, qos);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendByteMessage(String topic, byte[] message, int qos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // A null array is allowed by writeByteArray and read back by createByteArray
                    // on the other side.
                    _data.writeByteArray(message);
                    _data.writeInt(qos);
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_sendByteMessage, _data, null, FLAG_ONEWAY);

                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }

                    // Fallback path, taken only when the transaction was unhandled and a default
                    // implementation is registered.
                    IRemoteClient.Stub.getDefaultImpl().
                            sendByteMessage(topic, message, qos);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void startLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way, token only; the proxy returns immediately after transact.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_startLog, _data, null, FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().startLog();
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stopLog() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors startLog with its own transaction code.
                    boolean _status = mRemote.transact(IRemoteClient.Stub.TRANSACTION_stopLog, _data, null, FLAG_ONEWAY);
                    if (_status || IRemoteClient.Stub.getDefaultImpl() == null) {
                        return;
                    }
                    IRemoteClient.Stub.getDefaultImpl().stopLog();
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are numbered consecutively from FIRST_CALL_TRANSACTION and used by both Proxy and
         * onTransact, so both ends must agree; inserting a method in the middle shifts every later
         * code by one.
         */
        static final int TRANSACTION_connect = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reconnect = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disconnect = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_subscribeTopic = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unSubscribeTopic = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isConnected = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setOnReceiveMessageListener = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setOnConnectedListener = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setOnConnectLostListener = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setOnConnectFailedListener = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setOnKeepAliveListener = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_sendMessage = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_sendStringMessage = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_sendByteMessage = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_startLog = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_stopLog = FIRST_CALL_TRANSACTION + 15;
    }

    /**
     * Default implementation that does nothing.
     */
    class Default implements IRemoteClient {
        @Override
        public IBinder asBinder() {
            // With no binder, this implementation can only be used within the process, for example
            // as the fallback passed to setDefaultImpl.
            return null;
        }

        @Override
        public void connect(String host, String userId, String token, String clientId) throws RemoteException {
        }

        @Override
        public void disconnect() throws RemoteException {
        }

        @Override
        public boolean isConnected() throws RemoteException {
            // Always reports not connected, so a Default fallback makes isConnected return false
            // when the remote call goes unhandled.
            return false;
        }

        @Override
        public void reconnect(String host, String userId, String token, String clientId) throws RemoteException {
        }

        @Override
        public void sendByteMessage(String topic, byte[] message, int qos) throws RemoteException {
        }

        @Override
        public void sendMessage(String topic, Message message, int qos, IOnSendMessageCallBackListener callBackListener) throws RemoteException {
        }

        @Override
        public void sendStringMessage(String topic, String message, int qos) throws RemoteException {
        }

        @Override
        public void setOnConnectFailedListener(IOnConnectFailedListener connectFailedListener) throws RemoteException {
        }

        @Override
        public void setOnConnectLostListener(IOnConnectLostListener connectLostListener) throws RemoteException {
        }

        @Override
        public void setOnConnectedListener(IOnConnectSuccessListener connectSuccessListener) throws RemoteException {
        }

        @Override
        public void setOnKeepAliveListener(IOnKeepAliveListener keepAliveListener) throws RemoteException {
        }

        @Override
        public void setOnReceiveMessageListener(IOnReceiveMessageListener messageListener) throws RemoteException {
        }

        @Override
        public void startLog() throws RemoteException {
        }

        @Override
        public void stopLog() throws RemoteException {
        }

        @Override
        public void subscribeTopic(String topic, int qos) throws RemoteException {
        }

        @Override
        public void unSubscribeTopic(String topic) throws RemoteException {
        }
    }
}
