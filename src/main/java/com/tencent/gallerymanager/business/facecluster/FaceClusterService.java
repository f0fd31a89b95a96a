/*
 * Binder contract through which a client registers a callback, passes lists of ImageInfo to add,
 * remove or update, and starts clustering. Stub.onTransact unpacks each incoming transaction and
 * calls the subclass: a strong binder for registerCallback and a typed ImageInfo list for the
 * three list methods. Proxy2 packs the same arguments and sends them through transact on the
 * wrapped binder. The receiver gets the registered callback back as a FaceClusterCallback, which
 * is a proxy when the callback lives in another process. asInterface returns the local object for
 * a same-process binder and a Proxy2 otherwise.
 */
package com.tencent.gallerymanager.business.facecluster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.List;

public interface FaceClusterService extends IInterface {
    void updateImages(List<ImageInfo> imageList);

    void addImages(List<ImageInfo> imageList) throws RemoteException;

    void removeImages(List<ImageInfo> imageList) throws RemoteException;

    void registerCallback(FaceClusterCallback callback) throws RemoteException;

    void startClustering() throws RemoteException;

    abstract class Stub extends Binder implements FaceClusterService {
        /**
         * Codes 1 to 5 are matched as literals in onTransact and by name in Proxy2, so the two
         * sides must agree for every method.
         */
        static final int TRANSACTION_addImages = 2;

        static final int TRANSACTION_registerCallback = 1;

        static final int TRANSACTION_removeImages = 3;

        static final int TRANSACTION_startClustering = 5;

        static final int TRANSACTION_updateImages = 4;

        public Stub() {
            // Lets queryLocalInterface in asInterface hand back this object itself for
            // same-process callers, skipping parceling.
            attachInterface(this, "com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
        }

        public static FaceClusterService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
            // Null in gives null out; any binder without a local FaceClusterService is wrapped in
            // a new Proxy2 on each call.
            return iInterface != null && iInterface instanceof FaceClusterService ? (FaceClusterService) iInterface : new Proxy2(iBinder);
        }

        public static FaceClusterService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch by code: 1 registerCallback, 2 addImages, 3 removeImages, 4 updateImages, 5
            // startClustering; each path checks the token before reading arguments.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // For INTERFACE_TRANSACTION the reply is just
                                // the descriptor, with no token check.
                                if (code != IBinder.INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                                return true;
                            }
                            data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                            startClustering();
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                        // createTypedArrayList reads back the length-prefixed list that
                        // writeTypedList produced and builds each element with ImageInfo.CREATOR.
                        // A null list on the sending side arrives as null, so implementations of
                        // the three list methods must accept null.
                        updateImages(data.createTypedArrayList(ImageInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                    removeImages(data.createTypedArrayList(ImageInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                addImages(data.createTypedArrayList(ImageInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
            // A null binder from readStrongBinder becomes a null callback through asInterface.
            // Otherwise the argument is the local callback object or a FaceClusterCallback proxy.
            registerCallback(FaceClusterCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static class Proxy2 implements FaceClusterService {
            /**
             * Fallback used by each method here that calls transact, when transact returns false;
             * while it is unset, the method continues to readException.
             */
            public static FaceClusterService defaultImpl;

            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void updateImages(List<ImageInfo> imageList) {
            }

            @Override
            public void addImages(List<ImageInfo> imageList) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                    // The list has to follow the token in this order, since onTransact checks the
                    // token first and then reads the list.
                    obtain.writeTypedList(imageList);
                    if (!this.remote.transact(Stub.TRANSACTION_addImages, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addImages(imageList);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    // Parcels are recycled in finally whether transact, readException or the
                    // fallback throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void removeImages(List<ImageInfo> imageList) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                    obtain.writeTypedList(imageList);
                    if (!this.remote.transact(Stub.TRANSACTION_removeImages, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeImages(imageList);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerCallback(FaceClusterCallback callback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                    // A null callback is still sent, as a null binder, so the receiver gets a
                    // registerCallback call with null rather than no call.
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    if (!this.remote.transact(Stub.TRANSACTION_registerCallback, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void startClustering() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.tencent.gallerymanager.business.facecluster.IRemoteFaceClusterServiceBinder");
                    // Flag 0 makes the call block until the receiver's startClustering returns, so
                    // any long work done there holds up this caller.
                    if (!this.remote.transact(Stub.TRANSACTION_startClustering, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startClustering();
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
