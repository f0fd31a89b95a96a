/*
 * Defines a binder interface for a remote event manager with five calls: read the session id, read
 * a sequence number, switch it on or off, release, and flush. Stub is the service side: it
 * dispatches incoming transaction codes to the abstract methods and writes their results into the
 * reply parcel. Proxy2 is the client side: each method writes the interface token and any
 * arguments, calls transact with the matching code, and reads back the exception marker and then
 * the result. Both sides must share the same descriptor and the same code numbering, or calls
 * reach the wrong method or fail the interface check.
 */
package dralerex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EventManager extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements EventManager {
        /**
         * Interface token written by the proxy and checked by the stub on each call, so both ends
         * must use the same text.
         */
        private static final String DESCRIPTOR = "com.tencent.ep.eventreporter.impl.IEventManager";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface in the
            // same process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.ep.eventreporter.impl.IEventManager
         * interface, generating a proxy if needed.
         */
        public static EventManager asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder returns the stub itself, so calls run directly
            // without parcels; otherwise a Proxy2 wraps the remote binder.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof EventManager))) {
                return ((EventManager) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case checks the caller's token, runs the method, writes the no-exception marker
            // and then the result; the proxy reads them back in that same order.
            switch (code) {
                // Answers the framework's interface query with the descriptor, without a token
                // check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSessionId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSeqId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSeqId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints: any nonzero value reads as true, matching the proxy
                    // writing 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here fall through to the base Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements EventManager {
            /**
             * The remote binder that every call goes through; asBinder also returns it.
             */
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getSessionId() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they return to the pool
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSessionId, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote in place of the
                    // no-exception marker, before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSeqId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSeqId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    // Flags 0 makes a two-way call, so the caller blocks until the service
                    // replies.
                    mRemote.transact(Stub.TRANSACTION_setEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_flush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and step by one in declaration order; for example
         * flush is FIRST_CALL_TRANSACTION + 4. Any change here must be made on both sides.
         */
        static final int TRANSACTION_getSessionId = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSeqId = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setEnabled = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_flush = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public String getSessionId() throws RemoteException;

    public int getSeqId() throws RemoteException;

    public void setEnabled(boolean enabled) throws RemoteException;

    public void release() throws RemoteException;

    public void flush() throws RemoteException;
}
