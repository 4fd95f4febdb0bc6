/*
 * Defines a Binder IPC interface for passing a changed config to another process. Stub is the
 * receiving side: it decodes an incoming transaction into a ParcelableMosesConfig and calls
 * onMosesConfigChanged. asInterface turns an IBinder into a listener, returning the local Stub in
 * the same process or a Proxy otherwise. Proxy encodes each call as the interface token, a 1/0
 * presence flag, and then the config's own parcel data. Both sides must keep that same order.
 */
package com.valvotro.moses2.support.config;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MosesConfigRemoteListener extends IInterface {

    void onMosesConfigChanged(ParcelableMosesConfig conf) throws RemoteException;

    public abstract class Stub extends Binder implements MosesConfigRemoteListener {

        /**
         * Proxy sends this code and onTransact matches on it; it equals
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onMosesConfigChanged = 1;
        /**
         * Proxy writes this as the interface token, and it is also the lookup key for
         * queryLocalInterface, so both ends must agree on it exactly.
         */
        private static final String DESCRIPTOR = "com.valvotro.moses2.support.config.MosesConfigRemoteListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static MosesConfigRemoteListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the Stub itself, so its calls run directly without
            // parceling.
            if (((iin != null) && (iin instanceof MosesConfigRemoteListener))) {
                return ((MosesConfigRemoteListener) iin);
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMosesConfigChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableMosesConfig conf;
                    // A 0 flag means the sender passed null, so the listener receives null.
                    if (0 != data.readInt()) {
                        conf = ParcelableMosesConfig.CREATOR.createFromParcel(data);
                    } else {
                        conf = null;
                    }
                    this.onMosesConfigChanged(conf);
                    // Marks success in the reply, which Proxy checks with readException.
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MosesConfigRemoteListener {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onMosesConfigChanged(ParcelableMosesConfig conf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (conf != null) {
                        data.writeInt(1);
                        conf.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so it blocks until the remote onTransact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_onMosesConfigChanged, data, reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Parcels from Parcel.obtain are recycled in finally, so they go back to the
                    // pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
