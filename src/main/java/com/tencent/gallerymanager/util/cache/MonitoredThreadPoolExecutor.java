/*
 * A ThreadPoolExecutor that passes its per-task hooks to one ExecuteListener. onBeforeExecute runs
 * on the worker thread just before a task; onAfterExecute runs on the same thread after it ends,
 * with the thrown exception or null. ThreadPoolManager registers itself as that listener to track
 * which of its tasks are running.
 */
package com.tencent.gallerymanager.util.cache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPoolExecutor extends ThreadPoolExecutor {
    private ExecuteListener listener = null;

    public MonitoredThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        // Threads come from PoolThreadFactory; the caller supplies the sizes, the queue and the
        // rejection handler.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new PoolThreadFactory(), handler);
    }

    public void setListener(ExecuteListener executeListener) {
        // With no listener set, both hooks only run the base behaviour.
        listener = executeListener;
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        if (listener != null) {
            listener.onAfterExecute(runnable, th);
        }
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        if (listener != null) {
            listener.onBeforeExecute(thread, runnable);
        }
    }

    @Override
    public void execute(Runnable runnable) {
        super.execute(runnable);
    }

    public interface ExecuteListener {
        void onBeforeExecute(Thread thread, Runnable runnable);

        void onAfterExecute(Runnable runnable, Throwable th);
    }
}
