/*
 * Binder interface for a single call, sendRequest, which sends an optional ProcessChannel binder,
 * a string and an optional Bundle and gets an optional Bundle back. Stub is the receiving side:
 * asInterface picks a local object or wraps a remote binder in Proxy2, and onTransact unpacks the
 * parcel and calls the subclass's sendRequest. Proxy2 writes the same fields in the same order, so
 * both sides must change together or calls across processes will misread their data.
 */
package app.push.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessChannel extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ProcessChannel {
        /**
         * The proxy writes this token and the stub checks it; on a mismatch enforceInterface
         * throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.tencent.qqpimsecure.obvilix.ProcessChannel";

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, which is 1; Proxy2 and onTransact must agree on
         * it.
         */
        static final int TRANSACTION_sendRequest = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.qqpimsecure.obvilix.ProcessChannel interface,
         * generating a proxy if needed.
         */
        public static ProcessChannel asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the Stub itself comes back and no parceling happens; otherwise a
            // new Proxy2 wraps the binder.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ProcessChannel))) {
                return ((ProcessChannel) iin);
            }
            return new app.push.ipc.ProcessChannel.Stub.Proxy2(obj);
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
                    // Reads follow Proxy2's write order: token, binder, string, then a 0/1
                    // presence flag before the Bundle.
                    data.enforceInterface(DESCRIPTOR);
                    ProcessChannel _arg0;
                    // The passed channel becomes a local object or a proxy, or null if the sender
                    // wrote none.
                    _arg0 = ProcessChannel.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    android.os.Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    android.os.Bundle _result = this.sendRequest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // A null result is sent as flag 0 alone, which Proxy2 turns back into null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements ProcessChannel {
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public Bundle sendRequest(ProcessChannel about, String what, Bundle extras)
                    throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((about != null)) ? (about.asBinder())
                            : (null)));
                    _data.writeString(what);
                    if ((extras != null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call; readException rethrows any
                    // exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or unparceling throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public android.os.Bundle sendRequest(ProcessChannel about, String what, Bundle extras)
            throws RemoteException;
}
