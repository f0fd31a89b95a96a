/*
 * A WorkManager job that asks ConfigFileRequester for a fixed list of config file ids and turns
 * the requester's callback into the job's result. The constructor builds the requester and hands
 * it the id list. startWork creates the SettableFuture that the callback later completes, then
 * runTask checks the network and starts the request. enqueue2 schedules one run that waits for a
 * connected network.
 */
package com.tencent.gallerymanager.cloudconfig.configfile;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.guard.KeepAlive;
import app.colorlog.ColorLogKt;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerConfigParser;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateConfigParser;
import com.tencent.gallerymanager.cloudconfig.configfile.request.ConfigFileRequester;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("RestrictedApi")
public class GetConfigFileWorker extends ListenableWorker {
    private static final String TAG = "GetConfigFileWorker";

    /**
     * Built in the constructor with the shared callback, so every answer it gives ends up in
     * future.
     */
    private ConfigFileRequester configLoader;

    /**
     * Completes future. Each branch calls future.set without a null check, so startWork must have
     * created the future before any callback fires.
     */
    private ConfigFileCallback callback = new ConfigFileCallback() {
        @Override
        public void onSuccess(int fileId) {
            // For file id 40417, desktop ad notifications are triggered on the AppManager handler
            // and success is set inside that posted runnable. The work therefore finishes only
            // after the runnable has run. Any other id completes at once.
            if (40417 == fileId) {
                AppManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DesktopNotificationHelper.triggerAdNotifications(AppContextHolder.context);
                        future.set(Result.success());
                    }
                });
            } else if (40708 == fileId) {
                future.set(Result.success());
            } else {
                future.set(Result.success());
            }
        }

        @Override
        public void onFailure(int errorCode) {
            // On failure, a time 5000 to 10000 ms ahead (drawn by NumberUtils) is saved under a
            // preference key, KeepAlive is marked done, and the work ends as failure. Example:
            // failing at time T with a delay of 7000 stores T + 7000.
            long delay = NumberUtils.randomLong(5000L, 10000L);
            PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + delay);
            KeepAlive.markDone();
            future.set(Result.failure());
        }
    };
    /**
     * Created fresh by each startWork call and set by the callback with success or failure.
     */
    private SettableFuture<Result> future;

    public GetConfigFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // The requester gets the application context rather than the worker's context, and it
        // receives the id list before startWork runs.
        configLoader = new ConfigFileRequester(AppContextHolder.context, callback);
        ArrayList<Integer> list = new ArrayList<>();
        fillFileIds(list);
        configLoader.createFileManager(list);
    }

    /**
     * Clears the given list and refills it with the fixed ids. Repeated calls on one list
     * therefore give the same contents without duplicates.
     */
    public static void fillFileIds(List<Integer> fileIds) {
        if (fileIds == null) {
            fileIds = new ArrayList<>();
        }
        fileIds.clear();
        fileIds.add(40485);
        fileIds.add(40417);
        fileIds.add(40381);
        fileIds.add(40548);
        fileIds.add(40516);
        fileIds.add(40524);
        fileIds.add(40535);
        fileIds.add(40560);
        fileIds.add(40894);
        fileIds.add(40604);
        fileIds.add(40605);
        fileIds.add(40881);
        fileIds.add(40708);
        fileIds.add(40786);
        fileIds.add(40760);

        fileIds.add(40752);
        fileIds.add(40792);
        fileIds.add(40833);
        fileIds.add(40848);
        fileIds.add(40872);
        fileIds.add(40895);
        String templateTag = TemplateConfigParser.TAG;
        fileIds.add(40896);
        String stickerTag = StickerConfigParser.TAG;
        fileIds.add(40905);
        fileIds.add(40906);

        fileIds.add(40923);


    }

    /**
     * Enqueues one run that WorkManager holds until a network is connected. Exponential backoff
     * starting at 2 seconds applies only if the work asks to retry.
     */
    public static void enqueue2() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GetConfigFileWorker.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 2, TimeUnit.SECONDS)
                .build();

        WorkManager.getInstance(AppContextHolder.context).enqueue(request);
    }

    /**
     * With no network, the failure path runs synchronously with code 1, so future is already
     * failed when startWork returns. Otherwise the requester is asked, and the callback completes
     * future later.
     */
    public void runTask() {
        ColorLogKt.info(TAG, "GetConfigFileWorker run()");
        if (!NetworkUtils.isNetworkAvailable()) {
            ColorLogKt.info(TAG, "GetConfigFileWorker run() network is not connect");
            if (callback != null) {
                // 1: no network connection
                callback.onFailure(1);
            }
            return;
        }
        configLoader.requestConfigFile2();

    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // The future must exist before runTask, because runTask may complete it straight away
        // through the callback.
        future = SettableFuture.create();
        runTask();

        return future;
    }


}
