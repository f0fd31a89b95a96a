/*
 * Builds unstarted PriorityThread objects for ThreadPoolManager's standalone threads. They share
 * one thread group, numbered from PoolIds.poolIdCounter, and PriorityThread applies the given
 * priority once the thread runs. The listener callbacks do nothing.
 */
package com.tencent.gallerymanager.util.cache;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FreeThreadFactory implements PriorityThread.ThreadListener, PoolIds {
    private final AtomicInteger counter = new AtomicInteger(1);
    private final ThreadGroup threadGroup;

    public FreeThreadFactory() {
        new HashMap();
        this.threadGroup = new ThreadGroup("TMS_FREE_POOL_" + PoolIds.poolIdCounter.getAndIncrement());
    }

    public Thread newThread(Runnable runnable, String name, int priority) {
        if (name == null || name.length() == 0) {
            name = runnable.getClass().getName();
        }
        // Names read FreeThread-<n>-<name>, with n counting from 1 for each factory; a null or
        // empty name has already become the runnable's class name.
        Thread priorityThread = new PriorityThread(this.threadGroup, runnable, "FreeThread-" + this.counter.getAndIncrement() + "-" + name, priority);
        // A new thread takes its daemon status from the thread that creates it, so this clears it
        // whichever thread asked.
        if (priorityThread.isDaemon()) {
            priorityThread.setDaemon(false);
        }
        return priorityThread;
    }

    @Override
    public void onBeforeRun(Thread thread, Runnable runnable) {
    }

    @Override
    public void onAfterRun(Thread thread, Runnable runnable) {
    }

    @Override
    public void onStart(Thread thread, Runnable runnable) {
    }
}
