package app.service.contract;

import android.os.HandlerThread;
import android.os.Looper;

public interface ThreadManager {
    void addTask(Runnable runnable, String str);

    void addUrgentTask(Runnable runnable, String str);

    Looper getHandlerThreadLooper(String str);

    /**
     * The free-thread methods hand back threads rather than queueing work like addTask.
     */
    HandlerThread newFreeHandlerThread(String str);

    HandlerThread newFreeHandlerThread(String str, int i);

    Thread newFreeThread(Runnable runnable, String str);
}
