/*
 * Tells a listener in another process that a connection was lost, through a Binder interface with
 * one call that takes no arguments. The receiving side extends Stub, whose onTransact maps
 * transaction 1 to onConnectLost after checking the interface token. Callers turn an IBinder into
 * a listener with asInterface, getting the object itself when it is local or a proxy that sends an
 * otherwise empty Parcel. If the remote does not handle the call, the proxy falls back to an
 * implementation registered once through setDefaultImpl, and Default is a no-op.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnConnectLostListener extends IInterface {
    void onConnectLost() throws RemoteException;
    public static abstract class Stub extends Binder implements IOnConnectLostListener {
        public Stub() {
            this.attachInterface(this, "com.talvetra.lib_im.client.IOnConnectLostListener");
        }

        public static IOnConnectLostListener asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface("com.talvetra.lib_im.client.IOnConnectLostListener");
                // A same-process binder yields the Stub itself, so onConnectLost runs directly on
                // the calling thread; otherwise a fresh proxy wraps the remote binder.
                return iin != null && iin instanceof IOnConnectLostListener ? (IOnConnectLostListener) iin : new OnConnectLostListenerProxy(obj);
            } else {
                return null;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.talvetra.lib_im.client.IOnConnectLostListener");
                    return true;
                case 1:
                    // The only payload is the token written by the proxy, so nothing is read after
                    // this check.
                    data.enforceInterface("com.talvetra.lib_im.client.IOnConnectLostListener");
                    this.onConnectLost();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(IOnConnectLostListener impl) {
            // Once set, the fallback cannot be replaced; a second call throws even when passed
            // null.
            if (OnConnectLostListenerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                OnConnectLostListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IOnConnectLostListener getDefaultImpl() {
            return OnConnectLostListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class OnConnectLostListenerProxy implements IOnConnectLostListener {
            private IBinder mRemote;

            OnConnectLostListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public static IOnConnectLostListener sDefaultImpl;

            @Override
            public void onConnectLost() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.talvetra.lib_im.client.IOnConnectLostListener");
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // The fallback is used only when transact reports the code unhandled and one
                    // has been registered.
                    if (!_status && IOnConnectLostListener.Stub.getDefaultImpl() != null) {
                        IOnConnectLostListener.Stub.getDefaultImpl().onConnectLost();
                        return;
                    }

                    // Surfaces an exception raised by the remote handler as an exception thrown
                    // here.
                    _reply.readException();
                } finally {
                    // Recycling in finally frees both parcels whether the call returns early,
                    // completes or throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }
    }

    public static class Default implements IOnConnectLostListener {
        public Default() {
        }

        @Override
        public void onConnectLost() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
