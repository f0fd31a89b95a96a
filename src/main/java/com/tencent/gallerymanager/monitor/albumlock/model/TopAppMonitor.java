/*
 * Watches which app is in the foreground by polling the top running task on a background thread
 * every 500 ms, and notifies one listener when the top package changes. setContext must be called
 * before monitoring starts, because each poll and each screen check use that context. Polling
 * stops when stopMonitor sets the stopped flag, when no top task or top activity can be read, or
 * when the screen is found off at the roughly once-a-minute check. The thread ends at its next
 * loop check. startMonitor reuses a still-running thread instead of starting a second one.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.gallerymanager.notification.desktop.topapp.RunningTaskUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class TopAppMonitor {
    static final String TAG = "f";
    static volatile TopAppMonitor instance = null;
    /**
     * The last seen top task. It is reset to null on start and stop, so the first poll after
     * either one always notifies.
     */
    public ActivityManager.RunningTaskInfo lastTask = null;
    Thread worker;
    TopAppListener listener;
    Runnable monitorTask = new Runnable() {

        @Override
        public void run() {
            // The counter grows by 500 per poll. The screen is checked once it exceeds 60000,
            // which is on the 121st poll, and then the counter restarts from zero.
            long totalRangeMs = 0;
            long sleepPerRount = 500;
            long maxRangeMs = 60 * 1000;
            while (true) {
                synchronized (TopAppMonitor.this) {
                    if (stopped) {
                        // Clearing worker makes isWorkerAlive report false, so a later
                        // startMonitor creates a new thread.
                        worker = null;
                        break;
                    }
                }
                pollTopTask(sleepPerRount);
                totalRangeMs += sleepPerRount;
                if (totalRangeMs > maxRangeMs) {
                    // check the screen about once a minute and stop polling when it is off
                    totalRangeMs = 0;
                    if (!GalleryActionUtils.isScreenOn(context)) {
                        stopMonitor();
                        // continue goes straight to the stopped check, which ends the loop.
                        continue;
                    }
                }


            }
        }
    };
    Context context;
    volatile boolean stopped = false;

    TopAppMonitor() {
    }

    public static TopAppMonitor getInstance() {
        if (instance == null) {
            synchronized (TopAppMonitor.class) {
                if (instance == null) {
                    instance = new TopAppMonitor();
                }
            }
        }
        return instance;
    }

    private void notifyListener(ActivityManager.RunningTaskInfo newTopTask) {
        if (listener != null) {
            listener.onTopTaskChanged(newTopTask);
        }
    }

    boolean isWorkerAlive() {
        return this.worker != null && this.worker.isAlive();
    }


    /**
     * Returns -1 when both tasks have the same top package, and 2 otherwise, including when there
     * is no previous task or the new task has no top activity. For example, old com.a and new
     * com.a give -1, while old com.a and new com.b give 2.
     */
    int compareTasks(ActivityManager.RunningTaskInfo oldTask, ActivityManager.RunningTaskInfo topTask) {
        int result = 2;
        String newTopPackage = "";

        if (topTask != null && topTask.topActivity != null) {
            newTopPackage = topTask.topActivity.getPackageName();
        } else {
            return result;
        }

        if (oldTask == null) {
            return 2;
        } else {
            String oldTopPkg = null;
            if (oldTask.topActivity != null) {
                oldTopPkg = oldTask.topActivity.getPackageName();
            }

            if (oldTopPkg != null && oldTopPkg.equals(newTopPackage)) {
                result = -1;
                return result;
            }
        }
        return result;
    }

    public synchronized void setMonitoring(boolean ev) {
        if (ev) {
            startMonitor();
        } else {
            stopMonitor();
        }
    }

    public void setListener(TopAppListener listener) {
        this.listener = listener;
    }

    /**
     * Each call reads the top task, records it, notifies the listener on a package change and then
     * sleeps, so the sleep sets the poll rate. The early returns on a missing task skip the sleep,
     * because the loop is about to end.
     */
    void pollTopTask(long sleeptime) {
        ActivityManager.RunningTaskInfo newTopTask = RunningTaskUtil.getTopTask(context);
        if (newTopTask == null) {
            lastTask = null;
            stopMonitor();
            return;
        } else {
            if (newTopTask.topActivity == null) {
                stopMonitor();
                return;
            }
            int compResult;
            // The comparison and the update of lastTask happen together under the monitor lock, so
            // a start or stop that resets lastTask cannot slip between them. The listener is
            // called outside the lock.
            synchronized (this) {
                compResult = compareTasks(lastTask, newTopTask);
                this.lastTask = newTopTask;
            }
            if (compResult > 0) {
                String msgData = "top change: " + compResult;
            }

            if (compResult == 2) {
                notifyListener(newTopTask);
            }

            try {
                Thread.sleep(sleeptime);
            } catch (Exception exEvent) {
            }
        }

    }


    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * If the worker is still alive, clearing stopped is enough for it to keep polling. After a
     * previous stop, lastTask is reset so that the next poll notifies.
     */
    synchronized void startMonitor() {
        if (stopped) {
            lastTask = null;
        }
        stopped = false;
        if (isWorkerAlive()) {
            return;
        }
        lastTask = null;
        worker = ThreadPoolManager.getInstance().newThread(monitorTask, TAG);
        worker.start();
    }

    synchronized public void stopMonitor() {
        stopped = true;
        lastTask = null;
    }

    /**
     * Starts polling only while the screen is on; otherwise it does nothing.
     */
    public void tryStart2() {
        boolean isScreenOn = GalleryActionUtils.isScreenOn(this.context);
        String msgData = "tryStart() is screenon " + isScreenOn;
        if (isScreenOn) {
            startMonitor();
        }
    }

    public interface TopAppListener {
        void onTopTaskChanged(ActivityManager.RunningTaskInfo taskInfo);
    }

}
