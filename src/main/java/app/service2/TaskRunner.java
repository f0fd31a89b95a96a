/*
 * Runs tasks on named threads and exposes the Looper of a named handler thread.
 */
package app.service2;

import android.os.Looper;

public interface TaskRunner {
    void addTask(Runnable task, String threadName);

    Looper getHandlerThreadLooper(String threadName);
}
