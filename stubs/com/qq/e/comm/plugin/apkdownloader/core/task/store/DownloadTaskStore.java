// Stand-in for the ad SDK's download-task store: keeps tasks by URL in memory; no ad download ever adds one here.
package com.qq.e.comm.plugin.apkdownloader.core.task.store;

import com.qq.e.comm.plugin.base.ad.model.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskStore {
    private static final DownloadTaskStore sInstance = new DownloadTaskStore();
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadTaskStore getInstance() {
        return sInstance;
    }

    public DownloadTask findTask(String url) {
        return url == null ? null : tasks.get(url);
    }
}
