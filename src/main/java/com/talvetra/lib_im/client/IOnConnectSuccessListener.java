/*
 * Reports a successful connection across Binder, with a flag telling whether it was a reconnect,
 * to a listener that may live in another process. The receiver extends Stub, and its onTransact
 * decodes transaction 1 and calls onConnected on itself. A caller gets a listener from an IBinder
 * through asInterface: the local object when in the same process, or else a proxy that marshals
 * the flag into a Parcel and transacts. A fallback set once via setDefaultImpl serves proxies
 * whose remote side leaves the call unhandled, and Default ignores the call.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnConnectSuccessListener extends IInterface {
    void onConnected(boolean reconnect) throws RemoteException;
    public static abstract class Stub extends Binder implements IOnConnectSuccessListener {
        public Stub() {
            this.attachInterface(this, "com.talvetra.lib_im.client.IOnConnectSuccessListener");
        }

        public static IOnConnectSuccessListener asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface("com.talvetra.lib_im.client.IOnConnectSuccessListener");
                // The instanceof check guards the cast when a local interface is found; a remote
                // or foreign binder is wrapped in a new proxy instead.
                return iin != null && iin instanceof IOnConnectSuccessListener ? (IOnConnectSuccessListener) iin : new OnConnectSuccessListenerProxy(obj);
            } else {
                return null;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.talvetra.lib_im.client.IOnConnectSuccessListener");
                    return true;
                case 1:
                    data.enforceInterface("com.talvetra.lib_im.client.IOnConnectSuccessListener");
                    boolean _arg0;
                    // Parcel has no boolean slot used here, so the flag travels as an int: the
                    // proxy writes true as 1 and false as 0, and any non-zero value read back
                    // counts as true, so 1 becomes true and 0 false.
                    _arg0 = data.readInt() != 0;
                    this.onConnected(_arg0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IOnConnectSuccessListener impl) {
            // The shared fallback is write-once; a second call throws regardless of its argument,
            // and passing null first returns false without setting anything.
            if (OnConnectSuccessListenerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                OnConnectSuccessListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IOnConnectSuccessListener getDefaultImpl() {
            return OnConnectSuccessListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class OnConnectSuccessListenerProxy implements IOnConnectSuccessListener {
            private IBinder mRemote;

            OnConnectSuccessListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public static IOnConnectSuccessListener sDefaultImpl;

            @Override
            public void onConnected(boolean reconnect) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.talvetra.lib_im.client.IOnConnectSuccessListener");
                    // Must match the int read in onTransact, true written as 1.
                    _data.writeInt(reconnect ? 1 : 0);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Redirects to the registered fallback only when the remote reports code 1 as
                    // unhandled, returning before any reply is read.
                    if (!_status && IOnConnectSuccessListener.Stub.getDefaultImpl() != null) {
                        IOnConnectSuccessListener.Stub.getDefaultImpl().onConnected(reconnect);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }
    }

    public static class Default implements IOnConnectSuccessListener {
        public Default() {
        }

        @Override
        public void onConnected(boolean reconnect) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
