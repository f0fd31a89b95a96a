/*
 * Backs TaskRunner with the app's ThreadPoolManager singleton: named looper threads come from
 * startLooperThread, and tasks are queued with submitCommon under the given name.
 */
package app.gold.bridge.impl;

import android.os.Looper;

import app.service2.TaskRunner;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class ThreadPoolAdapter implements TaskRunner {

    @Override
    public Looper getHandlerThreadLooper(String threadName) {
        return ThreadPoolManager.getInstance().startLooperThread(threadName);
    }

    @Override
    public void addTask(Runnable task, String name) {
        ThreadPoolManager.getInstance().submitCommon(task, name);
    }
}
