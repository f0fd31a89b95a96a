/*
 * Fans push errors out to registered IPushError callbacks. Registration and removal change the
 * list under a private lock. Dispatch copies the list under that lock and then calls the callbacks
 * outside it, so a callback can register or unregister without a ConcurrentModificationException
 * and without blocking on the lock. onCreate must run before any other method because it allocates
 * the list.
 */
package c.f.r.b.i.error;

import com.tencent.qqpimsecure.pushcore.api.error.IPushError;
import com.tencent.qqpimsecure.pushcore.api.error.IPushErrorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushErrorDispatcher implements IPushErrorService {
    private List<IPushError> errorCallbacks;
    private final Object lock = new Object();

    @Override
    public void handlePushError(int errorCode, String message) {
        ArrayList arrayList;
        synchronized (this.lock) {
            arrayList = new ArrayList(this.errorCallbacks);
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            IPushError iPushError = (IPushError) it.next();
            if (iPushError != null) {
                iPushError.handlePushError(errorCode, message);
            }
        }
    }

    @Override
    public void onCreate() {
        this.errorCallbacks = new ArrayList();
    }

    @Override
    public void registerErrorCallback(IPushError iPushError) {
        // Null callbacks are dropped here, and a callback that is already present is not added
        // again, so each one is called once per error.
        if (iPushError == null) {
            return;
        }
        synchronized (this.lock) {
            if (!this.errorCallbacks.contains(iPushError)) {
                this.errorCallbacks.add(iPushError);
            }
        }
    }

    @Override
    public void unregisterErrorCallback(IPushError iPushError) {
        if (iPushError == null) {
            return;
        }
        synchronized (this.lock) {
            this.errorCallbacks.remove(iPushError);
        }
    }
}
