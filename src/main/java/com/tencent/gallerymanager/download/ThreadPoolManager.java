/*
 * Keeps one process-wide ThreadPoolManager and two lazily built fixed pools of named,
 * background-priority threads: eight threads for cloud work and three for shell work. Each getter
 * builds its pool on the first call and returns that same pool afterwards. Neither getter reads
 * its PhotoStatus argument.
 */
package com.tencent.gallerymanager.download;

import android.os.Process;

import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private volatile static ThreadPoolManager sInstance;

    private ThreadPoolManager() {

    }

    /**
     * The volatile field and the second null check inside the lock keep threads that race on the
     * first call from creating two instances.
     */
    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    private ExecutorService shellExecutor;
    private ExecutorService cloudExecutor;

    private int getCloudPoolSize() {
        return 8;
    }

    private int getShellPoolSize() {
        return 3;
    }

    /**
     * synchronized stops two first callers from each building a pool. With eight fixed threads, a
     * ninth concurrent task waits in the queue.
     */
    public synchronized ExecutorService getCloudExecutor(PhotoStatus type) {
        if (null == cloudExecutor) {
            cloudExecutor = Executors.newFixedThreadPool(getCloudPoolSize(), ThreadFactories.newNamedFactory("CloudThreadPool", Process.THREAD_PRIORITY_BACKGROUND));
        }
        return cloudExecutor;
    }

    public synchronized ExecutorService getShellExecutor(PhotoStatus type) {
        if (null == shellExecutor) {
            shellExecutor = Executors.newFixedThreadPool(getShellPoolSize(), ThreadFactories.newNamedFactory("shellExexutor", Process.THREAD_PRIORITY_BACKGROUND));
        }
        return shellExecutor;
    }
}
