package com.tencent.gallerymanager.module.wechat.task;

import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;

/**
 * Brings up the WeChat media sync at startup. The sync manager loads its stored index from the
 * database as soon as it exists; a scan is triggered separately (MainStartupHelper).
 */
public class SyncTaskManager {

    private static volatile SyncTaskManager instance;
    private boolean started;

    private SyncTaskManager() {
    }

    public static SyncTaskManager getInstance() {
        if (instance == null) {
            synchronized (SyncTaskManager.class) {
                if (instance == null) {
                    instance = new SyncTaskManager();
                }
            }
        }
        return instance;
    }

    /** Runs once per process; later calls do nothing. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        WeChatMediaSyncManager.getInstance();
    }
}
