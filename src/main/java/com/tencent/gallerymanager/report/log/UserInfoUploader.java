/*
 * Implements ReportListener by turning each event callback into a SoftUseInfo record. Each record
 * is stamped with the identity, the current network class and the current time, then queued as an
 * ADD UserInfoTask. onFinish queues an upload task and onReset queues the daily-statistics task.
 * All tasks go through one lazily created SerialTaskRunner, so the callbacks themselves only build
 * and enqueue work. The static helpers measure the time since timestamps kept in PrefStore and
 * pick a random upload interval.
 */
package com.tencent.gallerymanager.report.log;

import com.tencent.gallerymanager.prefs.IdentityHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.cache.SerialTaskRunner;

import app.storage.NetworkTypeUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

public class UserInfoUploader implements ReportListener {

    /**
     * Stays null until the first postTask call creates it. Every later task is enqueued on this
     * same runner.
     */
    private SerialTaskRunner taskQueue;

    /**
     * Any Throwable from building or posting is caught here, so a listener callback never throws
     * to its caller.
     */
    private void addUserInfo(int featureId, int succ, String paramValues, int count) {
        try {
            SoftUseInfo userInfo = buildUserInfo(featureId, succ, paramValues, count);
            UserInfoTask task = new UserInfoTask(UserInfoTask.TaskType.ADD, userInfo);
            postTask(task, "add_userinfo");
        } catch (ClassCastException e) {
            String message = "addItem() e = " + e.toString();
        } catch (Throwable e) {
            String message = "addItem() e = " + e.toString();
        }
    }

    private void postTask(final Runnable r, String des) {
        if (taskQueue == null) {
            taskQueue = new SerialTaskRunner();
        }
        taskQueue.enqueue(r, des);
    }

    /**
     * The count is stored through setTime. When paramValues is null, setParamValues is not called
     * and the record keeps whatever default SoftUseInfo gives it.
     */
    private SoftUseInfo buildUserInfo(int featureId, int succ, String paramValues, int count) {
        SoftUseInfo userInfo = new SoftUseInfo();
        userInfo.setFeatureId(featureId);
        userInfo.setLc(IdentityHelper.getIdentity());
        userInfo.setNetType(NetworkTypeUtil.getNetworkClass(AppContextHolder.appContext));
        userInfo.setSucc(succ);
        userInfo.setTime(count);
        userInfo.setCurrentTime(System.currentTimeMillis());
        if (paramValues != null) {
            userInfo.setParamValues(paramValues);
        }
        return userInfo;
    }

    /**
     * 14400000 ms is 4 hours. A missing key reads as 0, so the first check after install returns
     * true.
     */
    public static boolean isUploadDue() {
        long last = PrefStore.getInstance().getLong("S_U_U_L", 0);
        long now = System.currentTimeMillis();
        long duration = now - last;
        return duration > 14400000L;
    }

    /**
     * Same 4-hour test, but on S_D_U_L_N, the key that StatReporter.reportUsageStats stamps when
     * it runs.
     */
    public static boolean isDailyUploadDue() {
        long last = PrefStore.getInstance().getLong("S_D_U_L_N", 0);
        long now = System.currentTimeMillis();
        long duration = now - last;
        return duration > 14400000L;
    }

    /**
     * 4-5小时随机上传
     */
    public static long getRandomInterval() {
        // The bounds are 14400000 ms (4 h) and 18000000 ms (5 h).
        return NumberUtils.randomLong(14400000L, 18000000L);
    }


    @Override
    public void onCount(int featureId, int count) {
        // Count events record succ 0, no parameters, and the caller's count.
        addUserInfo(featureId, 0, null, count);
    }

    @Override
    public void onError(int featureId, String paramValues) {
        // Error events store their parameter string with succ 0 and a count of 1.
        addUserInfo(featureId, 0, paramValues, 1);
    }

    @Override
    public void onProgress(int featureId, int succ, String paramValues) {
        // Progress is the only callback that passes the caller's succ value through.
        addUserInfo(featureId, succ, paramValues, 1);
    }

    @Override
    public void onState(int featureId) {
        // State events record succ 0, no parameters, and a count of 1.
        addUserInfo(featureId, 0, null, 1);
    }

    @Override
    public void onFinish() {
        try {
            // The record is null because UserInfoTask handles UPLOAD without reading any record.
            UserInfoTask task = new UserInfoTask(UserInfoTask.TaskType.UPLOAD, null);
            postTask(task, "upload_user_info_im");
        } catch (Throwable e) {
            String message = "uploadImmediately() " + e.toString();
        }
    }

    @Override
    public void onReset() {
        try {
            // Queued on the same runner as the ADD tasks, so it runs after the records that were
            // queued before it.
            UserInfoTask task = new UserInfoTask(UserInfoTask.TaskType.ADD_DAILYSTATICS, null);
            postTask(task, "add_userinfo_daily");
        } catch (Throwable e) {
            String message = "uploadImmediately() " + e.toString();
        }
    }
}
