/*
 * Binder interface for a connection object: sendRequest runs a command with the same out-Bundle
 * convention as PushClient, while register and unregister hand over a PushClient binder so the
 * receiving process can call back into the client. Stub dispatches three transaction codes in
 * onTransact and Proxy2 mirrors them, each writing the interface token first. Proxy calls block
 * until the remote side returns, and their parcels are recycled in finally blocks.
 */
package app.push.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushConnection extends IInterface {
    /**
     * reply must be non-null; across processes it is filled from the Bundle the remote
     * implementation wrote into.
     */
    public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply)
            throws RemoteException;

    /**
     * A null client is carried across as a null binder and reaches the implementation as null.
     */
    public void register(PushClient client) throws RemoteException;

    public void unregister(PushClient client) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements PushConnection {
        private static final String DESCRIPTOR = "com.tencent.qqpimsecure.obvilix.IPushConnection";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.qqpimsecure.obvilix.IPushConnection interface,
         * generating a proxy if needed.
         */
        public static PushConnection asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In-process callers get the Stub itself, so arguments and the reply Bundle are the
            // caller's own objects rather than copies.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PushConnection))) {
                return ((PushConnection) iin);
            }
            return new app.push.ipc.PushConnection.Stub.Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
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
                    // A null int array round-trips as null through its negative-length marker.
                    _arg1 = data.createIntArray();
                    android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    android.os.Bundle _arg3;
                    // A remote caller's reply Bundle never reaches the implementation; this fresh
                    // one is filled and written back with flag 1.
                    _arg3 = new android.os.Bundle();
                    this.sendRequest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    PushClient _arg0;
                    // For a client in another process this creates a new Proxy2 on every call, so
                    // a register and a later unregister of the same client give different wrapper
                    // objects whose asBinder() values match.
                    _arg0 = PushClient.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0);
                    // Only the exception header is written; register and unregister return
                    // nothing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    PushClient _arg0;
                    _arg0 = PushClient.Stub.asInterface(data.readStrongBinder());
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes 1 to 3; a process built with different values would dispatch calls to the wrong
         * method.
         */
        private static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 2);

        private static class Proxy2 implements PushConnection {
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Writes token, command id, int array, then a 0/1 flag with the optional
                    // Bundle, matching the stub's read order.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandId);
                    _data.writeIntArray(extraInfo);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the remote sendRequest finishes, since flags are 0 rather than
                    // one-way.
                    mRemote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        reply.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void register(PushClient client) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder.
                    _data.writeStrongBinder((((client != null)) ? (client.asBinder())
                            : (null)));
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    // Nothing but a possible remote exception comes back for register.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister(PushClient client) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Sends the client binder exactly as register does, so the implementation can
                    // match the two calls by that binder.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((client != null)) ? (client.asBinder())
                            : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
