/*
 * Binder interface through which a service hands results back to a caller, either one JSON string
 * or a list of them. Stub.asInterface turns a received IBinder into a callable object, and
 * MmgrAccessService's Stub uses it on the binder each request carries. Calls on a remote binder go
 * through Proxy. Proxy packs the arguments into a Parcel after the interface token and sends a
 * synchronous transaction.
 */
package com.tencent.gallerymanager.service.dataaccess.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface MmgrCallback extends IInterface {

    void onResult(String json) throws RemoteException;

    void onResults(List<String> jsonList) throws RemoteException;

    abstract class Stub extends Binder implements MmgrCallback {
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.service.dataaccess.aidl.IMmgrAccessServiceCallback";
        /**
         * These codes resolve to 1 and 2, since FIRST_CALL_TRANSACTION is 1. The receiving side
         * must dispatch on the same numbers.
         */
        private static final int    TRANSACTION_onResult  = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int    TRANSACTION_onResults = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static MmgrCallback asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            // A binder living in this process with an interface registered under DESCRIPTOR is
            // returned as it is, so no parceling happens. Any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof MmgrCallback) {
                return (MmgrCallback) iin;
            }
            return new MmgrCallback.Stub.Proxy(obj);
        }

        public static MmgrCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements MmgrCallback {
            private IBinder remote;

            /**
             * Fallback used only when transact reports the code as unhandled. It stays null until
             * something assigns it.
             */
            public static MmgrCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // Flags 0 make the call block until the remote side replies.
                    boolean status = remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // If the remote did not handle the code and no fallback is set, flow continues
                    // to readException.
                    if (!status
                            && MmgrCallback.Stub.getDefaultImpl() != null) {
                        MmgrCallback.Stub.getDefaultImpl().onResult(json);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including when an exception
                    // is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResults(List<String> jsonList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as length -1.
                    data.writeStringList(jsonList);
                    boolean status =remote.transact(TRANSACTION_onResults, data, reply, 0);
                    if (!status && null != MmgrCallback.Stub.getDefaultImpl()) {
                        MmgrCallback.Stub.getDefaultImpl().onResults(jsonList);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
