/*
 * Binder plumbing in AIDL form for a callback with no arguments. A caller in another process holds
 * a Proxy, which writes the interface token and sends TRANSACTION_sendKeepAlive. The Stub in the
 * receiving process checks the token, runs sendKeepAlive and writes an empty success reply.
 * Implementations extend Stub, and asInterface turns a received IBinder into a listener.
 */
package com.talvetra.lib_im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process callback the IM service calls each time a keep-alive is due, so the client sends
 * its keep-alive message.
 */
public interface IOnKeepAliveListener extends IInterface {
    void sendKeepAlive() throws RemoteException;

    abstract class Stub extends Binder implements IOnKeepAliveListener {
        /**
         * Interface token: the Proxy writes it and the Stub checks it, so both processes must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.talvetra.lib_im.client.IOnKeepAliveListener";
        /**
         * The only call code. Codes from FIRST_CALL_TRANSACTION upward belong to the interface;
         * lower ones are the framework's.
         */
        static final int TRANSACTION_sendKeepAlive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the binder is the Stub itself and is returned as is; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IOnKeepAliveListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnKeepAliveListener) {
                return (IOnKeepAliveListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with this interface's token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendKeepAlive:
                    // Throws SecurityException when the Parcel's token is not DESCRIPTOR, before
                    // any callback code runs.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the Proxy's write order.
                    this.sendKeepAlive();
                    // Writes the success marker that the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles framework codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnKeepAliveListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendKeepAlive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: the caller blocks until the remote
                    // sendKeepAlive returns, and a dead process shows up as RemoteException.
                    mRemote.transact(TRANSACTION_sendKeepAlive, _data, _reply, 0);
                    // Rethrows in the caller any exception the Stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels go back to the pool even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
