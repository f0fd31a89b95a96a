/*
 * Posts log messages onto a Handler bound to the main looper, either at once or after a delay,
 * through a lazily created single instance.
 */
package com.tencent.gallerymanager.log;

import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.log.booster.LogMessage;

public class LogHandler {

    private static LogHandler instance = null;
    private Handler handler;

    private LogHandler() {
        LogInit logInit = new LogInit();
        handler = new Handler(Looper.getMainLooper());
    }

    public static LogHandler getInstance() {
        // Creation happens inside a block synchronized on AlbumLockManager.class, so concurrent
        // first calls build only one instance.
        synchronized (AlbumLockManager.class) {
            if (instance == null) {
                instance = new LogHandler();
            }
        }
        return instance;
    }

    public static void logNow(String tag) {
        getInstance().send(new LogMessage(tag, 1, 0L));

    }

    public static void logDelayed(String tag) {
        // Waits 10000 ms, ten seconds, before the message is posted; logNow uses zero delay.
        getInstance().send(new LogMessage(tag, 3, 10000L));
    }

    public void send(LogMessage logMessage) {
        if (logMessage != null) {
            this.handler.sendMessageDelayed(logMessage.obtainMessage(0), logMessage.delayMillis);
        }
    }

}
