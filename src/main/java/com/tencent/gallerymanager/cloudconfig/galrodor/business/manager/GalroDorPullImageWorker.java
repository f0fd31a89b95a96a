/*
 * Background job that downloads one remote file to a local path, with the kind chosen by imageId:
 * 1, 2 or 3. enqueue packs imageId, url and savePath into the work input Data, and the constructor
 * reads them back under the same keys. doWork picks a branch, checks that branch's precondition
 * and deletes any old file. It then starts a download into "<name>.tmp" beside the target, and on
 * success deletes the target and renames the temp file onto it. Each type has its own success side
 * effects and reporting. doWork returns success without waiting for the download callbacks.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import common.foundation.platform.app.base.context.AppContextHolder;
import common.foundation.network.http.HttpClient;
import common.foundation.network.http.builder.GetRequestBuilder;
import common.foundation.network.http.request.HttpRequestBuilder;
import common.foundation.network.http.callback.FileDownloadCallback;
import app.storage.FileUtil;
import com.tencent.gallerymanager.gifremind.GifRemindManager;
import com.tencent.gallerymanager.gifsample.GifSampleManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashCacheUtils;

public class GalroDorPullImageWorker extends Worker {
    private static final String TAG = "GalroDorPullImageWorker";
    /**
     * Defaults to 0 when the input lacks imageId. No case in downloadByType matches 0, so no
     * download happens.
     */
    private int imageId;
    private String url, savePath;

    public GalroDorPullImageWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        imageId = getInputData().getInt("imageId", 0);
        url = getInputData().getString("url");
        savePath = getInputData().getString("savePath");
    }

    private void deleteSavedFile() {
        // Deletion is skipped when the path is null or empty.
        if (!TextUtils.isEmpty(savePath)) {
            FileUtil.deleteFile(savePath);
        }
    }

    private void pullTypeOne() {
        final File file = new File(savePath);
        // The temp file sits in the target's own directory, e.g. "/x/a.gif" downloads to
        // "/x/a.gif.tmp". The rename then stays within one directory.
        final String tmpName = file.getName() + ".tmp";
        HttpRequestBuilder builder = HttpClient.newBuilder();
        builder.setUrl(url);
        // downloads into a temporary file that replaces the target once complete
        ((GetRequestBuilder) builder).build().enqueue(new FileDownloadCallback(file.getParent(), tmpName) {
            @Override
            public void onSuccess(Response response, int bufferSize) {
                // The old target is deleted first because File.renameTo may fail when the
                // destination already exists.
                file.delete();
                new File(file.getParent(), tmpName).renameTo(file);
                // Re-enables the GIF reminder and shows it, then reports feature 1 with error code
                // 0 as a success.
                GifRemindManager.setGifRemindDisabled(false);
                GifRemindManager.showGifRemind();
                ReportFacade.addParamValues(80936, ReportKeys.buildFeatureUserKey(1, 1));
                BeaconReporter.reportGalroDorDownload(1, 0);
            }

            @Override
            public void onFailure(Call call, Exception e, int errorCode, int responseCode) {
                // Reports type 1 with the callback's error code.
                BeaconReporter.reportGalroDorDownload(1, errorCode);
            }
        });
    }

    private void pullTypeTwo() {
        final File file = new File(savePath);
        final String tmpName = file.getName() + ".tmp";
        HttpRequestBuilder builder = HttpClient.newBuilder();
        builder.setUrl(url);
        ((GetRequestBuilder) builder).build().enqueue(new FileDownloadCallback(file.getParent(), tmpName) {
            @Override
            public void onSuccess(Response response, int bufferSize) {
                file.delete();
                new File(file.getParent(), tmpName).renameTo(file);
                // Clears the sample-notified flag and resets the hint so the new sample can be
                // announced again.
                GifSampleManager.setSampleOperateNotified(false);
                GifSampleManager.resetSampleHint();
                ReportFacade.addParamValues(80936, ReportKeys.buildFeatureUserKey(2, 1));
                BeaconReporter.reportGalroDorDownload(2, 0);
            }

            @Override
            public void onFailure(Call call, Exception e, int errorCode, int responseCode) {
                // Reports type 2 with the callback's error code.
                BeaconReporter.reportGalroDorDownload(2, errorCode);
            }
        });
    }

    private void pullTypeThree() {
        final File file = new File(savePath);
        final String tmpName = file.getName() + ".tmp";
        HttpRequestBuilder builder = HttpClient.newBuilder();
        builder.setUrl(url);
        ((GetRequestBuilder) builder).build().enqueue(new FileDownloadCallback(file.getParent(), tmpName) {
            @Override
            public void onSuccess(Response response, int bufferSize) {
                file.delete();
                new File(file.getParent(), tmpName).renameTo(file);
                // Records the downloaded path with the splash cache. Type 3 sends no download
                // report.
                SplashCacheUtils.recordAdFile(savePath);
            }

            @Override
            public void onFailure(Call call, Exception e, int errorCode, int responseCode) {
            }
        });
    }

    private void downloadByType() {
        // For example, imageId 3 with no file at savePath deletes any leftover and then downloads.
        // With the file present, nothing happens.
        switch (imageId) {
            case 1:
                if (GifRemindManager.shouldShowGifRemind()) {
                    // The old file is removed before the request starts, so it is gone even if the
                    // download then fails.
                    deleteSavedFile();
                    pullTypeOne();
                }
                break;
            case 2:
                if (GifSampleManager.isSampleReady()) {
                    deleteSavedFile();
                    pullTypeTwo();
                }
                break;
            case 3:
                if (SplashCacheUtils.isFileMissing(savePath)) {
                    deleteSavedFile();
                    pullTypeThree();
                }
                break;
        }
    }

    public static void enqueue(int imageId, String url, String savePath) {
        // These keys must match the names read in the constructor, or the worker sees 0 or null.
        Data data = new Data.Builder()
                .putInt("imageId", imageId)
                .putString("url", url)
                .putString("savePath", savePath)
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(GalroDorPullImageWorker.class)
                .setInputData(data)
                .setConstraints(constraints)
                .build();

        // A single unique name with KEEP drops any new request while one is pending or running.
        // For example, enqueueing imageId 2 while an imageId 1 job is queued discards the imageId
        // 2 request.
        WorkManager.getInstance(AppContextHolder.appContext)
                .enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, workRequest);
    }

    @Override
    public Result doWork() {
        downloadByType();
        // Success is reported even when no branch ran.
        return Result.success();
    }
}
