/*
 * Binder callback contract with three argument-free notifications: start, progress and finish. On
 * the receiving side, Stub.onTransact reads a transaction code, checks the interface token and
 * calls the matching method on the subclass. On the sending side, Proxy2 writes the token, calls
 * transact on the wrapped binder and rethrows any exception carried back in the reply. asInterface
 * chooses between the two: a binder whose queryLocalInterface yields a FaceClusterCallback is used
 * as is, and any other binder is wrapped in a Proxy2. The code each Proxy2 method sends must match
 * the code that onTransact dispatches for that method.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FaceClusterCallback extends IInterface {
    void onFinish() throws RemoteException;

    void onProgress() throws RemoteException;

    void onStart() throws RemoteException;

    abstract class Stub extends Binder implements FaceClusterCallback {
        /**
         * These codes are matched as the bare literals 1, 2 and 3 in onTransact and in two of the
         * proxy methods, so changing one only here would send calls to the wrong handler.
         */
        static final int TRANSACTION_onFinish = 3;

        static final int TRANSACTION_onProgress = 2;

        static final int TRANSACTION_onStart = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly when caller and receiver share a process, with no parceling.
            attachInterface(this, "com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
        }

        public static FaceClusterCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
            // A null binder gives null; a local object that is not a FaceClusterCallback is still
            // wrapped in a new Proxy2.
            return iInterface != null && iInterface instanceof FaceClusterCallback ? (FaceClusterCallback) iInterface : new Proxy2(iBinder);
        }

        public static FaceClusterCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1, 2 and 3 run onStart, onProgress and onFinish. Code 1598968902 only writes
            // the descriptor into the reply, with no token check. Any other code falls through to
            // Binder's default handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                        return true;
                    }
                    // enforceInterface reads the token that Proxy2 wrote first and throws if it
                    // names a different descriptor, so the handler is never run for a mismatched
                    // caller.
                    data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                    onFinish();
                    // Reached only if the handler returned normally; the proxy's readException
                    // then finds no error to rethrow.
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                onProgress();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
            onStart();
            reply.writeNoException();
            return true;
        }

        private static class Proxy2 implements FaceClusterCallback {
            /**
             * Fallback used by each proxy method when transact returns false; while it is null,
             * the method goes on to readException instead.
             */
            public static FaceClusterCallback defaultImpl;

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must be written before anything else because Stub.onTransact
                    // checks it first.
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                    // Flag 0 makes this a blocking two-way call, so the reply is read only after
                    // the receiver's onFinish has returned.
                    if (!this.remote.transact(3, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinish();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    // Both parcels go back to the pool in finally, including when readException or
                    // the fallback throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onProgress() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                    if (!this.remote.transact(2, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinderCallBack");
                    if (!this.remote.transact(Stub.TRANSACTION_onStart, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStart();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
