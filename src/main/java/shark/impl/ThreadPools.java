package shark.impl;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the Shark layer: one shared looper thread for timers and callbacks, named pools and
 * handler threads.
 */
public final class ThreadPools {
    private static HandlerThread sharedThread;
    private static ExecutorService runPool;

    private ThreadPools() {
    }

    /** The shared "Shark-Looper" thread, started on first use. */
    public static synchronized Looper getLooper() {
        if (sharedThread == null) {
            sharedThread = newHandlerThread("Shark-Looper", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            sharedThread.start();
        }
        return sharedThread.getLooper();
    }

    public static ExecutorService newPool(String name) {
        return Executors.newCachedThreadPool(runnable -> new Thread(runnable, name));
    }

    public static synchronized void run(Runnable task, String name) {
        if (runPool == null) {
            runPool = newPool("Shark-Run");
        }
        runPool.execute(task);
    }

    /** The thread is returned unstarted; -1 keeps the default priority. */
    public static HandlerThread newHandlerThread(String name, int priority) {
        return priority == -1 ? new HandlerThread(name) : new HandlerThread(name, priority);
    }
}
