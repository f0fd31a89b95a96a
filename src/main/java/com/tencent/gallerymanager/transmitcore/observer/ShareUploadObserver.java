/*
 * Binder IPC contract for upload notifications: four notify methods each carry a list of
 * UploadPhotoInfo, and getStatusText returns a string. ShareUploadObserverStub is the receiving
 * side, whose onTransact unpacks a Parcel by transaction code and calls the implementation.
 * asInterface hands back the local object when the binder is in the same process, and otherwise
 * wraps it in ShareUploadObserverProxy, which writes each call into a Parcel and waits for the
 * reply. Both sides must agree on the codes: started 1, progress 2, finished 3, failed 4, status
 * text 5.
 */
package com.tencent.gallerymanager.transmitcore.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.List;

public interface ShareUploadObserver extends android.os.IInterface {
    public String getStatusText() throws android.os.RemoteException;

    public void notifyUploadFailed(java.util.List<UploadPhotoInfo> uploadPhotoInfoList) throws android.os.RemoteException;

    public void notifyUploadFinished(java.util.List<UploadPhotoInfo> uploadPhotoInfoList) throws android.os.RemoteException;

    public void notifyUploadProgress(java.util.List<UploadPhotoInfo> uploadPhotoInfoList) throws android.os.RemoteException;

    public void notifyUploadStarted(java.util.List<UploadPhotoInfo> uploadPhotoInfoList) throws android.os.RemoteException;

    public static abstract class ShareUploadObserverStub extends Binder implements ShareUploadObserver {
        /**
         * Written as the interface token by the proxy and checked by the stub, so the string must
         * be identical in every process.
         */
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.transmitcore.observer.IShareUploadObserver";

        /**
         * Client side, used when the binder belongs to another process.
         */
        private static class ShareUploadObserverProxy implements ShareUploadObserver {
            /**
             * Read by getDefaultImpl; when non-null, it takes calls that the remote side did not
             * handle.
             */
            public static ShareUploadObserver defaultImpl;
            private IBinder remote;

            ShareUploadObserverProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token, then the list, and transacts code 1 with flags 0, so the call
             * waits for the reply.
             */
            public void notifyUploadStarted(List<UploadPhotoInfo> startedImages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ShareUploadObserverStub.DESCRIPTOR);
                    data.writeTypedList(startedImages);
                    // If the remote handled the call, or no default exists, readException rethrows
                    // any exception the remote side recorded; only an unhandled call with a
                    // default set goes to the default.
                    if (this.remote.transact(1, data, reply, 0)
                            || ShareUploadObserverStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ShareUploadObserverStub.getDefaultImpl().notifyUploadStarted(startedImages);
                    }
                } finally {
                    // Recycled in finally, so pooled parcels go back even when a RemoteException
                    // is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same pattern as notifyUploadStarted, with code 2.
             */
            public void notifyUploadProgress(List<UploadPhotoInfo> startedImages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ShareUploadObserverStub.DESCRIPTOR);
                    data.writeTypedList(startedImages);
                    if (this.remote.transact(2, data, reply, 0)
                            || ShareUploadObserverStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ShareUploadObserverStub.getDefaultImpl().notifyUploadProgress(startedImages);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same pattern, with code 3.
             */
            public void notifyUploadFinished(List<UploadPhotoInfo> startedImages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ShareUploadObserverStub.DESCRIPTOR);
                    data.writeTypedList(startedImages);
                    if (this.remote.transact(3, data, reply, 0)
                            || ShareUploadObserverStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ShareUploadObserverStub.getDefaultImpl().notifyUploadFinished(startedImages);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same pattern, with code 4.
             */
            public void notifyUploadFailed(List<UploadPhotoInfo> startedImages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ShareUploadObserverStub.DESCRIPTOR);
                    data.writeTypedList(startedImages);
                    if (this.remote.transact(4, data, reply, 0)
                            || ShareUploadObserverStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        ShareUploadObserverStub.getDefaultImpl().notifyUploadFailed(startedImages);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token; the reply holds the exception header, then the string, read in
             * that same order.
             */
            public String getStatusText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(ShareUploadObserverStub.DESCRIPTOR);
                    if (this.remote.transact(5, _data, _reply, 0)
                            || ShareUploadObserverStub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                    } else {
                        _result = ShareUploadObserverStub.getDefaultImpl().getStatusText();
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
         * returns it directly.
         */
        public ShareUploadObserverStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null; returns the local object without any parceling when one is
         * registered; otherwise builds a new proxy.
         */
        public static ShareUploadObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ShareUploadObserver)) {
                return new ShareUploadObserverProxy(obj);
            }
            return (ShareUploadObserver) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public static ShareUploadObserver getDefaultImpl() {
            return ShareUploadObserverProxy.defaultImpl;
        }

        /**
         * Each case checks the token, rebuilds the list with UploadPhotoInfo.CREATOR, calls the
         * implementation, then writes the no-exception header that the proxy's readException
         * expects.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    notifyUploadStarted(data.createTypedArrayList(UploadPhotoInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    notifyUploadProgress(data.createTypedArrayList(UploadPhotoInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    notifyUploadFinished(data.createTypedArrayList(UploadPhotoInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    notifyUploadFailed(data.createTypedArrayList(UploadPhotoInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Header first, then the string, which matches the proxy's read order.
                    String _result = getStatusText();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                // This value equals IBinder.INTERFACE_TRANSACTION, the platform's descriptor
                // query; it replies with DESCRIPTOR without checking a token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
