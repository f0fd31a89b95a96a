/*
 * Implements ThreadManager by delegating each call to the ThreadPoolManager given to the
 * constructor. Tasks are null-checked and go to submitCommon, or to submitBackground when urgent.
 * The thread and looper factories return what the pool manager builds and throw
 * NullPointerException if it returns null. Name checks report the argument as s, so messages show
 * s rather than taskName or threadName.
 */
package app.bootstrap;

import android.os.HandlerThread;
import android.os.Looper;

import app.service.contract.ThreadManager;
import kotlin.jvm.internal.Intrinsics;

public final class ThreadAdapter implements ThreadManager {
    private final com.tencent.gallerymanager.util.cache.ThreadPoolManager threadService;

    @Override
    public void addTask(Runnable runnable, String taskName) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(taskName, "s");
        this.threadService.submitCommon(runnable, taskName);
    }

    @Override
    public void addUrgentTask(Runnable runnable, String taskName) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(taskName, "s");
        this.threadService.submitBackground(runnable, taskName);
    }

    @Override
    public Looper getHandlerThreadLooper(String threadName) {
        Intrinsics.checkNotNullParameter(threadName, "s");
        // The name is passed unchanged; a null Looper throws before it can be returned.
        Looper looper = this.threadService.startLooperThread(threadName);
        Intrinsics.checkNotNullExpressionValue(looper, "mService.getHandlerThreadLooper(s)");
        return looper;
    }

    @Override
    public HandlerThread newFreeHandlerThread(String threadName) {
        Intrinsics.checkNotNullParameter(threadName, "s");
        // The HandlerThread is returned as newHandlerThread built it, so whether it is started
        // depends on that method.
        HandlerThread thread = this.threadService.newHandlerThread(threadName);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeHandlerThread(s)");
        return thread;
    }

    @Override
    public Thread newFreeThread(Runnable runnable, String threadName) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(threadName, "s");
        Thread thread = this.threadService.newThread(runnable, threadName);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeThread(runnable, s)");
        return thread;
    }

    @Override
    public HandlerThread newFreeHandlerThread(String threadName, int priority) {
        Intrinsics.checkNotNullParameter(threadName, "s");
        // priority is passed straight through to newHandlerThreadWithPriority.
        HandlerThread thread = this.threadService.newHandlerThreadWithPriority(threadName, priority);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeHandlerThread(s, i)");
        return thread;
    }

    /**
     * The pool manager must be non-null and is kept for this adapter's lifetime.
     */
    public ThreadAdapter(com.tencent.gallerymanager.util.cache.ThreadPoolManager mService) {
        Intrinsics.checkNotNullParameter(mService, "mService");
        this.threadService = mService;
    }
}
