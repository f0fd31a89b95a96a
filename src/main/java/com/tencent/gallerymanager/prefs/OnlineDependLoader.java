package com.tencent.gallerymanager.prefs;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.gallerymanager.onlinedepend.download.DependDownloadTask;
import com.tencent.gallerymanager.onlinedepend.model.BaseDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.FaceClusterDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.FaceParseDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.FlutterDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.MnnIDAndSceneDepConfig;
import com.tencent.gallerymanager.onlinedepend.model.OnlineDependConfig;
import com.tencent.gallerymanager.onlinedepend.model.OpenCVDepConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Online dependencies (engines and models fetched after install): whether each module's working files
 * are in place, downloading a module's staged update, and moving a complete update into place.
 */
public class OnlineDependLoader {
    private static final String TAG = "OnlineDependLoader";

    private static final OnlineDependLoader INSTANCE = new OnlineDependLoader();

    /** One task per module, kept so that its retry count carries over between starts. */
    private final Map<String, DependDownloadTask> mTasks = new HashMap<>();

    public static OnlineDependLoader getInstance() {
        return INSTANCE;
    }

    /**
     * A new config for the module arrived from the cloud: a staged update whose files are all there
     * goes into place, else its files are downloaded.
     */
    public void updateConfig(BaseDepConfig config) {
        if (config == null) {
            return;
        }
        if (!applyUpdate(config)) {
            startDownload(config);
        }
    }

    public static boolean isReady() {
        return checkFaceClusterReady() && checkOpenCVReady() && checkMnnReady();
    }

    public static boolean checkFaceClusterReady() {
        return checkReady(FaceClusterDepConfig.instance());
    }

    public static boolean checkOpenCVReady() {
        return checkReady(OpenCVDepConfig.instance());
    }

    public static boolean checkMnnReady() {
        return checkReady(MnnIDAndSceneDepConfig.instance());
    }

    public static boolean checkFlutterReady() {
        return checkReady(FlutterDepConfig.instance());
    }

    public static boolean checkPortraitParseReady() {
        return checkReady(FaceParseDepConfig.instance());
    }

    public static void downloadFaceCluster() {
        getInstance().startDownload(FaceClusterDepConfig.instance());
    }

    public static void downloadOpenCV() {
        getInstance().startDownload(OpenCVDepConfig.instance());
    }

    public static void downloadMnn() {
        getInstance().startDownload(MnnIDAndSceneDepConfig.instance());
    }

    public static void downloadFlutter() {
        getInstance().startDownload(FlutterDepConfig.instance());
    }

    public static void downloadPortraitParse() {
        getInstance().startDownload(FaceParseDepConfig.instance());
    }

    public static void updateFaceCluster() {
        applyUpdate(FaceClusterDepConfig.instance());
    }

    public static void updateMnn() {
        applyUpdate(MnnIDAndSceneDepConfig.instance());
    }

    public static void updatePortraitParse() {
        applyUpdate(FaceParseDepConfig.instance());
    }

    /**
     * status: 1 unzip failed, 2 download threw, 3 server answered with an error.
     */
    public static void reportDepStatus(int status) {
        Log.i(TAG, "download failed, status " + status);
    }

    /** Called by a task that failed; it tries again until its retries are used up. */
    public void retryTask(DependDownloadTask task) {
        task.retryTask();
    }

    /** Called by a task whose zip was unpacked into the module's update dir. */
    public void onSuccess(DependDownloadTask task) {
        removeTask(task);
        applyUpdate(task.depConfig);
    }

    private static boolean checkReady(BaseDepConfig config) {
        return config.check(config.getWorking(), false);
    }

    /** True when a staged update passed its checks and now is the working config. */
    private static boolean applyUpdate(BaseDepConfig config) {
        config.getWorking();
        return config.needUpdate() && config.update();
    }

    private void startDownload(BaseDepConfig config) {
        OnlineDependConfig update = config.getUpdate();
        if (update == null || TextUtils.isEmpty(update.mUrl)) {
            return;
        }
        DependDownloadTask task;
        synchronized (mTasks) {
            task = mTasks.get(config.mModule);
            if (task == null) {
                task = new DependDownloadTask(this);
                task.depConfig = config;
                task.taskName = config.mModule;
                mTasks.put(config.mModule, task);
            }
            if (task.isRunning()) {
                return;
            }
            task.fileInfoList = update.mFileList;
            task.downloadUrl = update.mUrl;
        }
        task.retryTask();
    }

    private void removeTask(DependDownloadTask task) {
        synchronized (mTasks) {
            mTasks.remove(task.taskName);
        }
    }
}
