/*
 * Binder interface with one call, sendRequest, taking a command id, an int array and an optional
 * input Bundle and filling a caller-supplied reply Bundle. Stub decodes the parcel, runs the
 * subclass's sendRequest with a fresh Bundle as the out-parameter and writes that Bundle back;
 * Proxy2 encodes the same fields and copies the returned Bundle into the caller's reply. Proxy and
 * stub read and write in one fixed order, so any change must be made on both sides.
 */
package app.push.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushClient extends IInterface {
    /**
     * reply is an out-parameter: across processes it is filled from what the remote side wrote, so
     * callers must pass a non-null Bundle.
     */
    public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements PushClient {
        private static final String DESCRIPTOR = "com.tencent.qqpimsecure.obvilix.IPushClient";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.qqpimsecure.obvilix.IPushClient interface,
         * generating a proxy if needed.
         */
        public static PushClient asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PushClient))) {
                return ((PushClient) iin);
            }
            return new app.push.ipc.PushClient.Stub.Proxy2(obj);
        }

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
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int[] _arg1;
                    // Parcel carries a null int array as a negative length, so a null extraInfo
                    // arrives as null.
                    _arg1 = data.createIntArray();
                    android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    android.os.Bundle _arg3;
                    // The implementation always gets a fresh empty Bundle, not the caller's, and
                    // whatever it puts in is sent back.
                    _arg3 = new android.os.Bundle();
                    this.sendRequest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // Flag 1 is always written, so the proxy always copies the reply Bundle.
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Equals 1, as in ProcessChannel, but the differing descriptors make each stub reject the
         * other's calls.
         */
        private static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy2 implements PushClient {
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandId);
                    _data.writeIntArray(extraInfo);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    // readException rethrows a remote failure before any reply data is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // Reads into the caller's Bundle; a null reply would throw here.
                        reply.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
