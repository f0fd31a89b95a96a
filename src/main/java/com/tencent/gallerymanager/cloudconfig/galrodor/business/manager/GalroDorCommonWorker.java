/*
 * Background job that runs GalroDorManager.recordUpdateTime once the device has network.
 * recordUpdateTime stores a timestamp and registers the cloud command handlers. enqueue uses one
 * unique work name with KEEP, so repeated calls while a run is pending or active add no second
 * run.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.foundation.platform.app.base.context.AppContextHolder;

public class GalroDorCommonWorker extends Worker {
    private static final String WORK_NAME = "GalroDorCommonWorker";

    public GalroDorCommonWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue() {
        // The run waits until some network connection is available.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(GalroDorCommonWorker.class)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(AppContextHolder.appContext)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, workRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        GalroDorManager.getInstance().recordUpdateTime();
        // Reports success whatever recordUpdateTime did, so WorkManager never retries this run.
        return Result.success();
    }
}
