package com.tencent.gallerymanager.service.dataaccess.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for querying the version and requesting card results through a callback.
 * Only the receiving Stub is shown.
 */
public interface MmgrAccessService extends IInterface {

    int getVersion();

    void onRequestSingleResult(MmgrCallback callback);

    void onRequestResults(MmgrCallback callback);

    abstract class Stub extends Binder implements MmgrAccessService {
        /**
         * Callers must write this same token, or enforceInterface rejects the transaction.
         */
        private static final String DESCRIPTOR = "com.tencent.gallerymanager.service.dataaccess.aidl.IMmgrAccessService";
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Codes are fixed by the calling side: 3 returns the version, 2 asks for a single
                // result and 1 for the result list. Renumbering them breaks existing clients.
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    // writeNoException must come before the result, because the caller's
                    // readException reads the status first.
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback through asInterface.
                    onRequestSingleResult(MmgrCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    onRequestResults(MmgrCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
