// Stand-in for the phone-manager companion app's lite SDK's privacy service stub (tmsecurelite.privacy): the receiving side of IPrivacyService; a bound service returns a subclass.
package com.tencent.tmsecurelite.privacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.RemoteCallback;

/**
 * Unpacks each call in the order IPrivacyService declares it (first call code + index) and hands
 * it to the subclass. A boolean travels as an int, 1 for true.
 */
public abstract class PrivacyServiceStub extends Binder implements IPrivacyService {
    public static final int TRANSACTION_queryFileSafePassword = IBinder.FIRST_CALL_TRANSACTION + 0;
    public static final int TRANSACTION_queryPrivacySafeQQ = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_queryPrivacyUnifiedPasswordType = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_querySecureSpacePassword = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_queryPrivacyEntranceStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACTION_queryServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int TRANSACTION_setFileSafePassword = IBinder.FIRST_CALL_TRANSACTION + 6;
    public static final int TRANSACTION_setPrivacySafeQQ = IBinder.FIRST_CALL_TRANSACTION + 7;
    public static final int TRANSACTION_setSecureSpacePassword = IBinder.FIRST_CALL_TRANSACTION + 8;
    public static final int TRANSACTION_notifyFileSafePassword = IBinder.FIRST_CALL_TRANSACTION + 9;
    public static final int TRANSACTION_notifyEntranceStatus = IBinder.FIRST_CALL_TRANSACTION + 10;
    public static final int TRANSACTION_notifyPrivacySafeQQ = IBinder.FIRST_CALL_TRANSACTION + 11;
    public static final int TRANSACTION_setPrivacyUnifiedPasswordType = IBinder.FIRST_CALL_TRANSACTION + 12;
    public static final int TRANSACTION_notifyPasswordType = IBinder.FIRST_CALL_TRANSACTION + 13;
    public static final int TRANSACTION_notifySecureSpacePassword = IBinder.FIRST_CALL_TRANSACTION + 14;
    public static final int TRANSACTION_getFileSafePassword = IBinder.FIRST_CALL_TRANSACTION + 15;
    public static final int TRANSACTION_getPrivacySafeQQ = IBinder.FIRST_CALL_TRANSACTION + 16;
    public static final int TRANSACTION_getPrivacyUnifiedPasswordType = IBinder.FIRST_CALL_TRANSACTION + 17;
    public static final int TRANSACTION_getSecureSpacePassword = IBinder.FIRST_CALL_TRANSACTION + 18;
    public static final int TRANSACTION_getPrivacyEntranceStatus = IBinder.FIRST_CALL_TRANSACTION + 19;
    public static final int TRANSACTION_getServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 20;
    public static final int TRANSACTION_setPrivacyEntranceStatus = IBinder.FIRST_CALL_TRANSACTION + 21;

    public PrivacyServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_queryFileSafePassword: {
                data.enforceInterface(DESCRIPTOR);
                queryFileSafePassword(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryPrivacySafeQQ: {
                data.enforceInterface(DESCRIPTOR);
                queryPrivacySafeQQ(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryPrivacyUnifiedPasswordType: {
                data.enforceInterface(DESCRIPTOR);
                queryPrivacyUnifiedPasswordType(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_querySecureSpacePassword: {
                data.enforceInterface(DESCRIPTOR);
                querySecureSpacePassword(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryPrivacyEntranceStatus: {
                data.enforceInterface(DESCRIPTOR);
                queryPrivacyEntranceStatus(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryServiceVersion: {
                data.enforceInterface(DESCRIPTOR);
                queryServiceVersion(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setFileSafePassword: {
                data.enforceInterface(DESCRIPTOR);
                setFileSafePassword(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPrivacySafeQQ: {
                data.enforceInterface(DESCRIPTOR);
                setPrivacySafeQQ(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setSecureSpacePassword: {
                data.enforceInterface(DESCRIPTOR);
                setSecureSpacePassword(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyFileSafePassword: {
                data.enforceInterface(DESCRIPTOR);
                notifyFileSafePassword(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyEntranceStatus: {
                data.enforceInterface(DESCRIPTOR);
                notifyEntranceStatus(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyPrivacySafeQQ: {
                data.enforceInterface(DESCRIPTOR);
                notifyPrivacySafeQQ(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPrivacyUnifiedPasswordType: {
                data.enforceInterface(DESCRIPTOR);
                setPrivacyUnifiedPasswordType(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyPasswordType: {
                data.enforceInterface(DESCRIPTOR);
                notifyPasswordType(data.readInt());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifySecureSpacePassword: {
                data.enforceInterface(DESCRIPTOR);
                notifySecureSpacePassword(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getFileSafePassword: {
                data.enforceInterface(DESCRIPTOR);
                String result = getFileSafePassword();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getPrivacySafeQQ: {
                data.enforceInterface(DESCRIPTOR);
                String result = getPrivacySafeQQ();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getPrivacyUnifiedPasswordType: {
                data.enforceInterface(DESCRIPTOR);
                int result = getPrivacyUnifiedPasswordType();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getSecureSpacePassword: {
                data.enforceInterface(DESCRIPTOR);
                String result = getSecureSpacePassword();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getPrivacyEntranceStatus: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = getPrivacyEntranceStatus();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getServiceVersion: {
                data.enforceInterface(DESCRIPTOR);
                int result = getServiceVersion();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_setPrivacyEntranceStatus: {
                data.enforceInterface(DESCRIPTOR);
                setPrivacyEntranceStatus(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
