/*
 * Carries download status callbacks for lists of DownloadPhotoInfo across a Binder boundary, along
 * with a query for the observer's id. DownloadObserverStub is the receiving side: a concrete
 * observer subclasses it, and onTransact maps each incoming transaction code back to the matching
 * callback. DownloadObserverProxy is the sending side: each method writes the interface token and
 * the list into a Parcel, sends it under the same code, and rethrows any exception the receiver
 * reported. asInterface picks between them, returning the stub itself when the binder is local and
 * a proxy otherwise. Both sides share DESCRIPTOR and the TRANSACTION_ numbers, so they must agree
 * on both exactly.
 */
package com.tencent.gallerymanager.transmitcore.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;

import java.util.List;

/**
 * Every method declares RemoteException because, through the proxy, each call is a blocking Binder
 * transaction that can fail in transit.
 */
public interface TransmitDownloadObserver extends IInterface {
    void onDownloadAdded(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadStarted(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadProgress(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadFailed(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadCanceled(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadCompleted(List<DownloadPhotoInfo> paramList) throws RemoteException;

    void onDownloadPaused(List<DownloadPhotoInfo> paramList) throws RemoteException;

    /**
     * Unlike the callbacks, this returns a value, so its reply carries a string after the
     * exception header.
     */
    String getObserverId() throws RemoteException;

    /**
     * Subclasses supply all eight methods, and the constructor registers the instance under
     * DESCRIPTOR. One object can then be handed out as a binder and also be found locally by
     * asInterface.
     */
    abstract class DownloadObserverStub extends Binder implements TransmitDownloadObserver {
        /**
         * The proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface, so a peer using a different string is rejected instead of dispatched.
         */
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.transmitcore.observer.ITransmitDownloadObserver";

        /**
         * Codes 1 to 8 are each method's identity on the wire: the proxy sends them and onTransact
         * switches on them. Renumbering only one side would route a call to the wrong callback.
         * The declaration order does not matter; only the values do.
         */
        static final int TRANSACTION_onDownloadPaused = 7;
        static final int TRANSACTION_onDownloadAdded = 1;
        static final int TRANSACTION_onDownloadCompleted = 6;
        static final int TRANSACTION_onDownloadFailed = 4;
        static final int TRANSACTION_onDownloadProgress = 3;
        static final int TRANSACTION_onDownloadStarted = 2;
        static final int TRANSACTION_onDownloadCanceled = 5;
        static final int TRANSACTION_getObserverId = 8;

        public DownloadObserverStub() {
            // Without this call, queryLocalInterface returns null, and even callers in the same
            // process would get a proxy that parcels every call.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. Example: a binder received from another process has no local
         * interface and is wrapped in a new proxy, while this stub passed within its own process
         * comes back as itself, so its methods run as plain calls with no Parcel.
         */
        public static TransmitDownloadObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test rejects a local object registered under the same descriptor that
            // does not implement this interface; such a binder falls through to a proxy.
            if ((iin != null) && (iin instanceof TransmitDownloadObserver)) {
                return (TransmitDownloadObserver) iin;
            }
            return new DownloadObserverProxy(obj);
        }

        /**
         * The stub itself is the Binder object that gets sent to other processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the proxies' shared static fallback, which is consulted only when transact
         * reports false.
         */
        public static TransmitDownloadObserver getDefaultImpl() {
            return DownloadObserverProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered before the switch and without enforceInterface. The reply is
            // only the descriptor string, so a caller can ask which interface the binder serves.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onDownloadAdded:
                    // Each case reads in the order the proxy writes: the token first, then the
                    // typed list. A list written as null is read back as null, so callbacks may
                    // receive null.
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params1 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadAdded(params1);
                    // The proxy passes flags 0, so the sender stays blocked until the callback
                    // returns and this header is written.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadStarted:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params2 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadStarted(params2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadProgress:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params3 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadProgress(params3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadFailed:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params4 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadFailed(params4);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadCanceled:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params5 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadCanceled(params5);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params6 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadCompleted(params6);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDownloadPaused:
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadPhotoInfo> params7 = data.createTypedArrayList(DownloadPhotoInfo.CREATOR);
                    this.onDownloadPaused(params7);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getObserverId:
                    data.enforceInterface(DESCRIPTOR);
                    // The exception header must come before the string because the proxy calls
                    // readException before readString.
                    String _result = this.getObserverId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                default:
                    // Any other code goes to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Wraps a remote binder. Each method builds a request, performs a two-way transaction and
         * turns the reply into a normal return or a thrown exception.
         */
        private static class DownloadObserverProxy implements TransmitDownloadObserver {
            /**
             * This field is static, so it is shared by every proxy of this interface; when set, it
             * receives any call whose transact returns false.
             */
            public static TransmitDownloadObserver sDefaultImpl;
            private IBinder mRemote;

            DownloadObserverProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onDownloadAdded(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                // Both Parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    // A false _status means the receiver did not handle the code. Example: with
                    // sDefaultImpl null, readException still runs on the reply; with it set, the
                    // same list is passed to the fallback locally and the reply is ignored.
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadAdded, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        // Rethrows any exception the receiving side wrote into the reply; if the
                        // reply holds writeNoException, this returns quietly.
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadAdded(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip as onDownloadAdded, sent under code 2.
             */
            @Override
            public void onDownloadStarted(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadStarted, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadStarted(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip, under code 3; the list is fully serialized on each call.
             */
            @Override
            public void onDownloadProgress(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadProgress, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadProgress(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip, under code 4.
             */
            @Override
            public void onDownloadFailed(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadFailed, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadFailed(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip, under code 5.
             */
            @Override
            public void onDownloadCanceled(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadCanceled, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadCanceled(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip, under code 6.
             */
            @Override
            public void onDownloadCompleted(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadCompleted, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadCompleted(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same round trip, under code 7.
             */
            @Override
            public void onDownloadPaused(List<DownloadPhotoInfo> downloadPhotoInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(downloadPhotoInfoList);
                    boolean _status = mRemote.transact(TRANSACTION_onDownloadPaused, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDownloadPaused(downloadPhotoInfoList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this proxy, so passing it on
                // forwards the original reference.
                return mRemote;
            }

            @Override
            public String getObserverId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; this call carries no arguments.
                    boolean _status = mRemote.transact(TRANSACTION_getObserverId, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The fallback's id is returned directly, bypassing the reply.
                        return getDefaultImpl().getObserverId();
                    }
                    // Read only after readException, matching the stub's write order of header,
                    // then string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
