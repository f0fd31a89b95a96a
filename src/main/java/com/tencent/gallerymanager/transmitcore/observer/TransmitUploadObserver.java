/*
 * Carries upload status callbacks for lists of UploadPhotoInfo between processes, along with a
 * query for the observer's id. UploadObserverStub receives: an observer extends it, and onTransact
 * unpacks each transaction and calls the callback named by its code. UploadObserverProxy sends: it
 * packs the token and list into a Parcel, transacts under the matching code and surfaces any
 * remote exception. asInterface returns the local stub for an in-process binder and wraps any
 * other binder in a proxy. DESCRIPTOR and the TRANSACTION_ values are the contract both sides
 * share.
 */
package com.tencent.gallerymanager.transmitcore.observer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.List;

/**
 * Each method throws RemoteException because, through the proxy, a call is a synchronous Binder
 * transaction that may fail.
 */
public interface TransmitUploadObserver extends IInterface {
    void onUploadAdded(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadStarted(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadProgress(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadFailed(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadCompleted(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadPaused(List<UploadPhotoInfo> paramList) throws RemoteException;

    void onUploadCanceled(List<UploadPhotoInfo> paramList) throws RemoteException;

    /**
     * This is the only method that returns data, so its reply adds a string after the exception
     * header.
     */
    String getObserverId() throws RemoteException;

    /**
     * A concrete observer extends this class and implements all eight methods. The constructor
     * attaches it under DESCRIPTOR so that asInterface can recognize it in-process.
     */
    abstract class UploadObserverStub extends Binder implements TransmitUploadObserver {
        /**
         * The proxy sends this string as the interface token, and every case in onTransact
         * enforces it before reading arguments.
         */
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.transmitcore.observer.ITransmitUploadObserver";

        /**
         * These numbers are the wire identity of each method and must match on both sides. They
         * are independent of the download observer's codes: here completed is 5 and canceled is 7,
         * whereas there the two are swapped.
         */
        static final int TRANSACTION_onUploadCompleted = 5;
        static final int TRANSACTION_onUploadCanceled = 7;
        static final int TRANSACTION_onUploadFailed = 4;
        static final int TRANSACTION_onUploadPaused = 6;
        static final int TRANSACTION_onUploadAdded = 1;
        static final int TRANSACTION_onUploadStarted = 2;
        static final int TRANSACTION_onUploadProgress = 3;
        static final int TRANSACTION_getObserverId = 8;

        public UploadObserverStub() {
            // Registering here makes queryLocalInterface return this object. Without it,
            // same-process callers would go through a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. Example: a binder obtained from another process yields a new
         * UploadObserverProxy, while this stub seen in its own process is returned unchanged, and
         * calls on it are direct.
         */
        public static TransmitUploadObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof TransmitUploadObserver)) {
                return (TransmitUploadObserver) iin;
            }
            return new UploadObserverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder object exposed to other processes.
            return this;
        }

        /**
         * Exposes the static fallback that proxies use when a transaction is not handled.
         */
        public static TransmitUploadObserver getDefaultImpl() {
            return UploadObserverProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before the switch and without checking the token. The reply holds only the
            // descriptor, which lets a caller learn which interface the binder implements.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onUploadAdded:
                    // The read order mirrors the proxy's write order: the token, then the typed
                    // list. A null list on the sending side arrives here as null.
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params1 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadAdded(params1);
                    // Written only after the callback returns. Since the proxy uses flags 0, the
                    // sender waits until this point.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadStarted:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params2 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadStarted(params2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadProgress:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params3 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadProgress(params3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadFailed:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params4 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadFailed(params4);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params5 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadCompleted(params5);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadPaused:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params6 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadPaused(params6);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadCanceled:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadPhotoInfo> params7 = data.createTypedArrayList(UploadPhotoInfo.CREATOR);
                    this.onUploadCanceled(params7);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getObserverId:
                    data.enforceInterface(DESCRIPTOR);
                    // The header precedes the id because the proxy reads the exception before the
                    // string.
                    String _result = this.getObserverId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                default:
                    // Unrecognized codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Stands in for a remote observer. Each method sends one two-way transaction and converts
         * the reply into a return value or exception.
         */
        private static class UploadObserverProxy implements TransmitUploadObserver {
            /**
             * Static, so one fallback serves every proxy of this interface. It is used only when
             * transact returns false.
             */
            public static TransmitUploadObserver sDefaultImpl;
            private IBinder mRemote;

            UploadObserverProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder it wraps, not the proxy object.
                return mRemote;
            }

            @Override
            public void onUploadAdded(List<UploadPhotoInfo> uploadList) throws RemoteException {
                // The pooled Parcels are recycled in finally, whether the transaction succeeds or
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    // A false result means the receiver did not handle the code. Example: with no
                    // fallback, readException is still called; with one, onUploadAdded runs
                    // locally on the same list and the reply is discarded.
                    boolean _status = mRemote.transact(TRANSACTION_onUploadAdded, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        // Rethrows any exception the receiver recorded; after writeNoException it
                        // simply returns.
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadAdded(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as onUploadAdded, under code 2.
             */
            @Override
            public void onUploadStarted(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    boolean _status = mRemote.transact(TRANSACTION_onUploadStarted, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadStarted(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 3; the whole list is serialized on each progress call.
             */
            @Override
            public void onUploadProgress(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    boolean _status = mRemote.transact(TRANSACTION_onUploadProgress, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadProgress(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 4.
             */
            @Override
            public void onUploadFailed(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    boolean _status = mRemote.transact(TRANSACTION_onUploadFailed, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadFailed(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 5.
             */
            @Override
            public void onUploadCompleted(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    boolean _status = mRemote.transact(TRANSACTION_onUploadCompleted, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadCompleted(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 6.
             */
            @Override
            public void onUploadPaused(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);

                    boolean _status = mRemote.transact(TRANSACTION_onUploadPaused, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadPaused(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 7.
             */
            @Override
            public void onUploadCanceled(List<UploadPhotoInfo> uploadList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(uploadList);
                    boolean _status = mRemote.transact(TRANSACTION_onUploadCanceled, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onUploadCanceled(uploadList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getObserverId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the token; there are no arguments.
                    boolean _status = mRemote.transact(TRANSACTION_getObserverId, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The fallback's result is returned directly, bypassing the reply.
                        return getDefaultImpl().getObserverId();
                    }
                    // Read after readException, following the stub's order of writing the header
                    // and then the string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
