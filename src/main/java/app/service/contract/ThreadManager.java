/*
 * Declares task scheduling by name, with an urgent variant. It also gives access to named
 * handler-thread loopers and creates free HandlerThreads, optionally with a priority, or plain
 * Threads.
 */
package app.service.contract;

import android.os.HandlerThread;
import android.os.Looper;

public interface ThreadManager {
    void addTask(Runnable runnable, String taskName);

    void addUrgentTask(Runnable runnable, String taskName);

    Looper getHandlerThreadLooper(String threadName);

    HandlerThread newFreeHandlerThread(String threadName);

    HandlerThread newFreeHandlerThread(String threadName, int priority);

    Thread newFreeThread(Runnable runnable, String threadName);
}
