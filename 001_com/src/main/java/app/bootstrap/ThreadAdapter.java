package app.bootstrap;

import android.os.HandlerThread;
import android.os.Looper;

import app.service.contract.ThreadManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes every call to the given ThreadPoolManager and keeps no other state.
 */
public final class ThreadAdapter implements ThreadManager {
    private final com.tencent.gallerymanager.util.cache.ThreadPoolManager threadService;

    @Override
    public void addTask(Runnable runnable, String str2) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(str2, "s");
        this.threadService.submitCommon(runnable, str2);
    }

    /**
     * Urgent tasks go to the background queue through submitBackground, not submitCommon.
     */
    @Override
    public void addUrgentTask(Runnable runnable, String str2) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(str2, "s");
        this.threadService.submitBackground(runnable, str2);
    }

    /**
     * The looper is looked up by the given name.
     */
    @Override
    public Looper getHandlerThreadLooper(String str2) {
        Intrinsics.checkNotNullParameter(str2, "s");
        Looper looper = this.threadService.startLooperThread(str2);
        Intrinsics.checkNotNullExpressionValue(looper, "mService.getHandlerThreadLooper(s)");
        return looper;
    }

    /**
     * Returns the manager's thread as is.
     */
    @Override
    public HandlerThread newFreeHandlerThread(String str2) {
        Intrinsics.checkNotNullParameter(str2, "s");
        HandlerThread thread = this.threadService.newHandlerThread(str2);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeHandlerThread(s)");
        return thread;
    }

    @Override
    public Thread newFreeThread(Runnable runnable, String str2) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        Intrinsics.checkNotNullParameter(str2, "s");
        Thread thread = this.threadService.newThread(runnable, str2);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeThread(runnable, s)");
        return thread;
    }

    @Override
    public HandlerThread newFreeHandlerThread(String str2, int i) {
        Intrinsics.checkNotNullParameter(str2, "s");
        HandlerThread thread = this.threadService.newHandlerThreadWithPriority(str2, i);
        Intrinsics.checkNotNullExpressionValue(thread, "mService.newFreeHandlerThread(s, i)");
        return thread;
    }

    /**
     * The manager must not be null.
     */
    public ThreadAdapter(com.tencent.gallerymanager.util.cache.ThreadPoolManager mService) {
        Intrinsics.checkNotNullParameter(mService, "mService");
        this.threadService = mService;
    }
}
