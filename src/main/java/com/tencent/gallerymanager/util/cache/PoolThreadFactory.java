package com.tencent.gallerymanager.util.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker threads of a MonitoredThreadPoolExecutor: ordinary (non-daemon) threads in a thread group
 * of their own, named "PoolThread-n".
 */
public class PoolThreadFactory implements ThreadFactory, PoolIds {
    private final AtomicInteger counter = new AtomicInteger(1);
    private final ThreadGroup threadGroup;

    public PoolThreadFactory() {
        this.threadGroup = new ThreadGroup("TMS_POOL_" + PoolIds.poolIdCounter.getAndIncrement());
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(this.threadGroup, runnable, "PoolThread-" + this.counter.getAndIncrement());
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }
}
