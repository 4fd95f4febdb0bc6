/*
 * Defines a Binder contract with three calls: register a remote listener, unregister it, and
 * commit a config object. Stub is the receiving side, and its onTransact checks the interface
 * token, unmarshals the arguments and dispatches to the abstract methods an implementor supplies.
 * Proxy is the calling side: each method writes the token and arguments into a Parcel, sends it
 * under the matching transaction code and rethrows any exception reported in the reply. Both ends
 * must agree on the codes and on the argument layout, including the leading int that marks a null
 * config.
 */
package com.valvotro.moses2.support.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MosesConfigServer extends IInterface {

    abstract class Stub extends Binder implements MosesConfigServer {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both processes need the identical value.
         */
        private static final String DESCRIPTOR = "com.valvotro.moses2.support.config.MosesConfigServer";
        /**
         * Transaction codes are the only thing that tells onTransact which method was called, so a
         * value changed on one side only misroutes calls.
         */
        static final int TRANSACTION_addListener = 1;
        static final int TRANSACTION_removeListener = 2;
        static final int TRANSACTION_commitConfigs = 3;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly when caller and server share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when one is registered under
         * DESCRIPTOR, which skips marshalling. Otherwise it wraps the binder in a Proxy that
         * marshals every call.
         */
        public static MosesConfigServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface androidInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (androidInterface != null && androidInterface instanceof MosesConfigServer)
                        ? ((MosesConfigServer) androidInterface)
                        : new MosesConfigServer.Stub.Proxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered before any token check, because the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read back is turned into a listener object through
                    // MosesConfigRemoteListener.Stub.asInterface before the implementation sees
                    // it.
                    addListener(MosesConfigRemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    removeListener(MosesConfigRemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_commitConfigs: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableMosesConfig config;

                    // Reads the presence flag that Proxy.commitConfigs writes: 0 means null and
                    // any other value means a parcelled config follows.
                    if (0 != data.readInt()) {
                         config = ParcelableMosesConfig.CREATOR.createFromParcel(data);
                    } else {
                         config = null;
                    }

                    commitConfigs(config);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements MosesConfigServer {
            private IBinder mRemote;

            Proxy(IBinder pRemote) {
                this.mRemote = pRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addListener(MosesConfigRemoteListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface on the receiving side reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    // Flags of 0 make a synchronous call, so this blocks until the server has
                    // written its reply.
                    this.mRemote.transact(TRANSACTION_addListener, data, reply, 0);
                    // Rethrows an exception the server side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(MosesConfigRemoteListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    this.mRemote.transact(TRANSACTION_removeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void commitConfigs(ParcelableMosesConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For example, commitConfigs(null) sends the token and then int 0, and
                    // onTransact reads the 0 and calls commitConfigs(null) without reading a
                    // config.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(TRANSACTION_commitConfigs, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void addListener(MosesConfigRemoteListener listener) throws RemoteException;

    void removeListener(MosesConfigRemoteListener listener) throws RemoteException;

    void commitConfigs(ParcelableMosesConfig config) throws RemoteException;
}
