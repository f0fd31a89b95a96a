// Stand-in for the phone-manager companion app's lite SDK's remote callback (tmsecurelite.commom): the binder a client hands to a query call.
package com.tencent.tmsecurelite.commom;

import android.os.IBinder;
import android.os.IInterface;

public interface RemoteCallback extends IInterface {

    String DESCRIPTOR = "com.tencent.tmsecurelite.commom.RemoteCallback";

    final class Stub {
        /** The local callback when the client is in this process, else a holder of its binder; null for null. */
        public static RemoteCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteCallback) {
                return (RemoteCallback) local;
            }
            return new RemoteCallback() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
