/*
 * Carries a connection-failure report, an integer code plus a message string, across Binder from
 * one process to a listener in another. The receiving side subclasses Stub, whose onTransact
 * unpacks transaction 1 and calls onConnectFailed on itself. A caller holding an IBinder goes
 * through asInterface, which gives back the local object when it lives in the same process, or
 * else a proxy that writes the token, code and message into a Parcel and transacts. A fallback
 * registered once through setDefaultImpl is used by proxies whose remote side does not handle the
 * call, and Default is a no-op implementation.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnConnectFailedListener extends IInterface {
    void onConnectFailed(int code, String message) throws RemoteException;
    public static abstract class Stub extends Binder implements IOnConnectFailedListener {
        public Stub() {
            this.attachInterface(this, "com.talvetra.lib_im.client.IOnConnectFailedListener");
        }

        public static IOnConnectFailedListener asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface("com.talvetra.lib_im.client.IOnConnectFailedListener");
                // queryLocalInterface finds the object registered by attachInterface only when the
                // binder is in this process, so calls then skip marshalling entirely; a remote
                // binder gets wrapped in a new proxy on each call.
                return iin != null && iin instanceof IOnConnectFailedListener ? (IOnConnectFailedListener) iin : new OnConnectFailedListenerProxy(obj);
            } else {
                return null;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.talvetra.lib_im.client.IOnConnectFailedListener");
                    return true;
                case 1:
                    // The token check rejects parcels not written for this interface, and the
                    // reads must follow the proxy's write order, the int code first and then the
                    // message string.
                    data.enforceInterface("com.talvetra.lib_im.client.IOnConnectFailedListener");
                    this.onConnectFailed(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IOnConnectFailedListener impl) {
            // The fallback is shared by every proxy in the process and can be set only once: any
            // later call throws, even with null, while a first call with null returns false and
            // leaves it unset.
            if (OnConnectFailedListenerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                OnConnectFailedListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IOnConnectFailedListener getDefaultImpl() {
            return OnConnectFailedListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class OnConnectFailedListenerProxy implements IOnConnectFailedListener {
            private IBinder mRemote;

            OnConnectFailedListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public static IOnConnectFailedListener sDefaultImpl;

            @Override
            public void onConnectFailed(int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.talvetra.lib_im.client.IOnConnectFailedListener");
                    _data.writeInt(code);
                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // A false result from transact means the remote did not handle code 1; only
                    // then, and only if a fallback exists, is the call redirected locally, which
                    // also skips reading an exception from the reply.
                    if (!_status && IOnConnectFailedListener.Stub.getDefaultImpl() != null) {
                        IOnConnectFailedListener.Stub.getDefaultImpl().onConnectFailed(code, message);
                        return;
                    }

                    // Rethrows on the calling side any exception the remote onTransact wrote into
                    // the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool on every path, including the early fallback
                    // return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }
    }

    public static class Default implements IOnConnectFailedListener {
        public Default() {
        }

        @Override
        public void onConnectFailed(int code, String message) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
