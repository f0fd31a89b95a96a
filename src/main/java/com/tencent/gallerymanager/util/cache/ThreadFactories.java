/*
 * Makes ThreadFactory objects whose threads get the given prefix plus a counter from 0, such as
 * "prefix 0" and "prefix 1". The threads come unstarted from the ThreadPoolManager singleton's
 * FreeThreadFactory with a fixed priority.
 */
package com.tencent.gallerymanager.util.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {
    public static ThreadFactory newNamedFactory(final String name, final int priority) {
        return new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                return ThreadPoolManager.getInstance().newThreadWithPriority(runnable, name + " " + this.counter.getAndIncrement(), priority);
            }
        };
    }
}
