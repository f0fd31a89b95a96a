/*
 * Schedules runnables on a Handler through wrapper handles that refer to the caller's runnable and
 * its bookkeeping node only weakly. Strong references live in the node list until a node is
 * unlinked. Each post creates a RunnableNode, links it directly after the sentinel tail, and sends
 * the node's CancellableRunnable handle. removeCallbacks finds the original runnable in that list
 * by identity, unlinks its node and removes the handle from the handler. Running a handle also
 * unlinks its node first. A single lock, shared by every node, guards all changes to the list.
 */
package vip.pay;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Posts runnables through a handler while holding them only weakly, and lets
 * them be removed again by the original runnable.
 */
public class RunnableScheduler {
    /**
     * Shared by the sentinel and every node, so insert, find and unlink on any node exclude one
     * another. It must be reentrant because find calls unlink while already holding it.
     */
    private Lock lock = new ReentrantLock();
    @VisibleForTesting
    final RunnableNode tail = new RunnableNode(lock, null);

    private final CallbackHandler head = new CallbackHandler();

    private CancellableRunnable wrapRunnable(@NonNull Runnable r) {
        Objects.requireNonNull(r, "Runnable can't be null");
        RunnableNode node = new RunnableNode(lock, r);
        tail.insertAfter(node);
        return node.handle;
    }

    public final boolean post(@NonNull Runnable runnable) {
        return head.post(wrapRunnable(runnable));
    }

    public final boolean postDelayed(Runnable runnable, long delay) {
        return head.postDelayed(wrapRunnable(runnable), delay);
    }

    public final void removeCallbacks(Runnable runnable) {
        // find unlinks the first match it meets, which is the most recently posted one. If the
        // same runnable is posted twice, one call removes only that handle's messages.
        CancellableRunnable handle = tail.find(runnable);
        if (handle != null) {
            head.removeCallbacks(handle);
        }
    }

    static class RunnableNode {
        @NonNull
        final Runnable runnable;

        @NonNull
        Lock lock;

        @Nullable
        RunnableNode next;

        @Nullable
        RunnableNode prev;

        @NonNull
        final CancellableRunnable handle;

        public RunnableNode(@NonNull Lock sharedLock, @NonNull Runnable r) {
            this.runnable = r;
            this.lock = sharedLock;
            this.handle = new CancellableRunnable(new WeakReference<>(r),
                    new WeakReference<>(this));
        }

        public CancellableRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                // Clearing both links makes a later unlink, such as run after removal, leave the
                // list unchanged.
                prev = next = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        @Nullable
        public CancellableRunnable find(Runnable r) {
            lock.lock();
            try {
                RunnableNode cursor = next;
                while (cursor != null) {
                    if (cursor.runnable == r) {
                        return cursor.unlink();
                    }
                    cursor = cursor.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }

        public void insertAfter(@NonNull RunnableNode newNext) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = newNext;
                }
                newNext.next = this.next;
                this.next = newNext;
                newNext.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }

    static class CancellableRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        CancellableRunnable(WeakReference<Runnable> runnableRef,
                            WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Unlinking before running drops the list's strong references to the node and
            // runnable; if the runnable has already been collected, it is skipped without error.
            Runnable r = runnableRef.get();
            RunnableNode node = nodeRef.get();
            if (node != null) node.unlink();
            if (r != null) r.run();
        }
    }


    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef = null;

        CallbackHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WeakReference<Callback> callbackWeakReference = callbackRef;
            if (callbackWeakReference == null) {
                return;
            }

            Callback callback = callbackWeakReference.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }
}
