package com.tencent.gallerymanager.service.downloadapp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of DownloadAppService, which DownloadAppLocalService binds (written in the form
 * the aidl tool generates). Every call names the save directory first.
 */
public interface IDownloadService extends IInterface {
    String DESCRIPTOR = "com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadService";

    void download(String dir, List<LDownloadInfoParcelable> saveInfo) throws RemoteException;

    void cancel(String dir, List<String> saveName) throws RemoteException;

    void registerListener(String dir, IDownloadCallback callback) throws RemoteException;

    void setDir(String dir) throws RemoteException;

    void pause(String dir, List<String> saveName) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        static final int TRANSACTION_download = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setDir = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_download || code > TRANSACTION_pause) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String dir = data.readString();
            switch (code) {
                case TRANSACTION_download:
                    download(dir, data.createTypedArrayList(LDownloadInfoParcelable.CREATOR));
                    break;
                case TRANSACTION_cancel:
                    cancel(dir, data.createStringArrayList());
                    break;
                case TRANSACTION_registerListener:
                    registerListener(dir, IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_setDir:
                    setDir(dir);
                    break;
                default:
                    pause(dir, data.createStringArrayList());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start(String dir) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(dir);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void download(String dir, List<LDownloadInfoParcelable> saveInfo) throws RemoteException {
                Parcel data = start(dir);
                data.writeTypedList(saveInfo);
                send(TRANSACTION_download, data);
            }

            @Override
            public void cancel(String dir, List<String> saveName) throws RemoteException {
                Parcel data = start(dir);
                data.writeStringList(saveName);
                send(TRANSACTION_cancel, data);
            }

            @Override
            public void registerListener(String dir, IDownloadCallback callback) throws RemoteException {
                Parcel data = start(dir);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                send(TRANSACTION_registerListener, data);
            }

            @Override
            public void setDir(String dir) throws RemoteException {
                send(TRANSACTION_setDir, start(dir));
            }

            @Override
            public void pause(String dir, List<String> saveName) throws RemoteException {
                Parcel data = start(dir);
                data.writeStringList(saveName);
                send(TRANSACTION_pause, data);
            }
        }
    }
}
