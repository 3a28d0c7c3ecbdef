/*
 * Binder plumbing in AIDL form for a callback with two arguments. The Proxy on the calling side
 * writes the token, then the topic string, then the byte array, and sends TRANSACTION_onReceive.
 * The Stub reads them back in the same order and calls onReceive with them. Any implementation
 * extends Stub; asInterface gives either the local object or a Proxy around a remote binder.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process callback the IM service calls for every MQTT message it receives: the topic
 * it arrived on and the raw protobuf payload.
 */
public interface IOnReceiveMessageListener extends IInterface {
    void onReceive(String topic, byte[] payload) throws RemoteException;

    abstract class Stub extends Binder implements IOnReceiveMessageListener {
        /**
         * Interface token checked on every call, so it must match on both sides.
         */
        private static final String DESCRIPTOR = "com.talvetra.lib_im.client.IOnReceiveMessageListener";
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets queryLocalInterface find this object, so a caller in the same process skips
            // parceling the payload.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the binder is the Stub itself and is returned as is; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IOnReceiveMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnReceiveMessageListener) {
                return (IOnReceiveMessageListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder; this is the object passed to the other process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onReceive:
                    // Rejects a Parcel whose token is not DESCRIPTOR with a SecurityException, so
                    // the string and array are never read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the Proxy's write order.
                    this.onReceive(data.readString(), data.createByteArray());
                    // Success marker for the Proxy's readException; an exception thrown by
                    // onReceive is not caught here.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnReceiveMessageListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so handing this Proxy on passes the original
                // callback.
                return mRemote;
            }

            @Override
            public void onReceive(String topic, byte[] payload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topic);
                    // writeByteArray stores the length first, with −1 for null, so createByteArray
                    // on the other side restores a null payload as null.
                    _data.writeByteArray(payload);
                    // A synchronous call: the caller waits for onReceive to finish in the other
                    // process, and the payload counts against the binder transaction buffer.
                    mRemote.transact(TRANSACTION_onReceive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled even if transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
