// Stand-in for the ad SDK's in-process APK download manager: no ad APK is downloaded here, so there are no tasks; listeners are kept.
package com.qq.e.comm.plugin.apkdownloader;

import android.content.Context;
import android.content.Intent;

import com.qq.e.comm.plugin.apkdownloader.dispatch.StatusListenerDispatcher;
import com.qq.e.comm.plugin.base.ad.model.DownloadPolicy;
import com.qq.e.comm.plugin.base.ad.model.DownloadTask;
import com.qq.e.comm.plugin.listener.ApkStatusListener;

import java.util.ArrayList;
import java.util.List;

public class ApkDownloadManager {
    private static final ApkDownloadManager sInstance = new ApkDownloadManager();
    private final StatusListenerDispatcher dispatcher = new StatusListenerDispatcher();
    private final List<String> actions = new ArrayList<>();

    public static ApkDownloadManager getInstance() {
        return sInstance;
    }

    public static Intent createDownloadAction(Context context, DownloadTask task) {
        return new Intent(context.getPackageName() + ".gdtdownload.start");
    }

    public synchronized void addStatusListener(String actionName, ApkStatusListener listener) {
        actions.add(actionName);
        dispatcher.addListener(actionName, listener);
    }

    public synchronized void removeStatusListener(ApkStatusListener listener) {
        for (String a : actions) {
            dispatcher.removeListener(a, listener);
        }
    }

    public long getAPKTotalSize(String filePath) {
        return 0L;
    }

    public List<DownloadTask> getDownloadingOrPausedTasks() {
        return new ArrayList<>();
    }

    public int getProgress(Context context, String packageName) {
        return 0;
    }

    public int getStatus(Context context, String packageName) {
        return 0;
    }

    public boolean pauseTask(int taskId, DownloadPolicy policy) {
        return false;
    }

    public boolean resumeTask(int taskId, DownloadPolicy policy) {
        return false;
    }

    public boolean rmTask(int taskId, String taskName, int type) {
        return false;
    }

    public boolean updateProgress(int taskId, int progress, long timeStamp) {
        return false;
    }

    public void repairDownloadingTasks() {
    }
}
