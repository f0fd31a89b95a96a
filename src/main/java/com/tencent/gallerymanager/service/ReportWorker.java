package com.tencent.gallerymanager.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.FeatureUploadState;
import com.tencent.gallerymanager.util.LogUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Runs a data-report pass in the background for a report flag (the callers have recorded the flag):
 * the gathered reports are uploaded, as ReportService's pass does. It starts no service, so the
 * report that ReportService makes of its own start (DataReporter.report) does not start it again.
 */
public class ReportWorker extends Worker {
    static final String KEY_FLAG = "upLoadReportInService";

    public ReportWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(int flag) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReportWorker.class)
                .setInputData(new Data.Builder().putInt(KEY_FLAG, flag).build())
                .build();
        WorkManager.getInstance(AppContextHolder.appContext).enqueue(request);
    }

    public static void schedule(int flag) {
        enqueue(flag);
    }

    public static void startWork(int flag) {
        enqueue(flag);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogUtil.d("testABC", "ReportWorker doWork() bs = " + getInputData().getInt(KEY_FLAG, 0));
        if (FeatureUploadState.shouldUpload()) {
            FeatureUploadManager.upload();
        }
        FeatureUploadManager.startDataReport();
        return Result.success();
    }
}
