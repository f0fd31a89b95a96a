/*
 * Holds one queued unit of log work: an operation kind plus an optional SoftUseInfo record. run
 * chooses the operation by TaskType. ADD stores the record through SoftUseLogStore, UPDATE copies
 * the success flag and time onto the stored copy, UPLOAD starts an UploadReporter, and
 * ADD_DAILYSTATICS triggers the cloud report and StatReporter's usage snapshot. UserInfoUploader
 * builds these tasks and posts them through its SerialTaskRunner. UPLOAD and ADD_DAILYSTATICS
 * tasks are built with a null record.
 */
package com.tencent.gallerymanager.report.log;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.stats.StatReporter;

public class UserInfoTask implements Runnable {

    private TaskType type;
    private SoftUseInfo userInfo;

    public UserInfoTask(TaskType type, SoftUseInfo obj) {
        this.type = type;
        this.userInfo = obj;
    }

    public TaskType getType() {
        return type;
    }

    @Override
    public void run() {

        TaskType type = getType();

        // Switching on a null enum throws NullPointerException, so a task without a type returns
        // here and does nothing.
        if (type == null) {

            return;
        }

        switch (type) {

            case ADD:
                addInfo();

                break;

            case DEL:

                deleteInfo();

                break;

            case UPDATE:

                updateInfo();

                break;

            case UPLOAD:

                upload();

                break;

            case ADD_DAILYSTATICS:

                addDailyStatistics();

                break;
            default:
                break;

        }
    }

    private SoftUseInfo getUserInfo() {
        return userInfo;
    }

    public enum TaskType {
        ADD,
        DEL,
        UPDATE,
        UPLOAD,
        ADD_DAILYSTATICS
    }

    /**
     * A null record is skipped, so an ADD task built without data has no effect.
     */
    private void addInfo() {
        SoftUseLogStore helper = SoftUseLogStore.getInstance(AppContextHolder.appContext);
        SoftUseInfo info = getUserInfo();
        if (info != null) {
            helper.addLog2(info);
        }
    }

    private void deleteInfo() {

    }

    /**
     * A record counts as saved only when its feature id is nonzero.
     */
    private boolean isSaved(SoftUseInfo info) {
        return info != null && info.getFeatureId() != 0;
    }

    /**
     * Looks up the stored record by info.getFeatureIds() and changes only its succ and currentTime
     * before writing it back. All other stored fields are kept. If the lookup returns null or an
     * unsaved record, nothing is written.
     */
    private void updateInfo() {
        SoftUseInfo info = getUserInfo();

        if (info == null) {
            return;
        }

        SoftUseLogStore helper = SoftUseLogStore.getInstance(AppContextHolder.appContext);

        SoftUseInfo temp = helper.getLog2(info.getFeatureIds());
        if (temp == null) {
            return;
        }

        if(!isSaved(temp)){
            return;
        }

        temp.setSucc(info.getSucc());
        temp.setCurrentTime(info.getCurrentTime());
        helper.updateLog(temp);
    }

    private void upload() {
        new UploadReporter().startUpload();
    }

    /**
     * Sends the cloud report first. reportUsageStats then returns early unless its own 4-hour
     * window has passed, so calling it often is cheap.
     */
    private void addDailyStatistics() {
        CloudOperationReporter.getInstance().reportToCloud(AppContextHolder.appContext);

        StatReporter.reportUsageStats();

    }
}
