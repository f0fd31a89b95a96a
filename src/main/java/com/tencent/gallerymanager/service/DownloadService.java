/*
 * Runs cloud image downloads as a bound service. Tasks are keyed by remote URL and run on a
 * three-thread pool. Each finished task is handled by onOneDownloadComplete, which records the
 * saved file in the cloud image database and advances the counters. Every DownloadStateEvent
 * carries those counters so listeners can show progress. A MediaEvent about the network first
 * cancels all work and shuts the pool; the service then either pauses and notifies, or schedules
 * retryRunnable after three seconds. Notifications are shown only while the app is not in the
 * foreground.
 */
package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.datareport.featureupload.realize.ReportParamBuilder;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.db.CloudImageDb;
import com.tencent.gallerymanager.event.DownloadStateEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfoHelper;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.util.NetworkUtils.NetworkType2;
import com.tencent.gallerymanager.ui.main.cloudalbum.download.DownloadTask;
import com.tencent.wscl.common.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    /**
     * Tasks still to finish, keyed by remote URL; each completion removes its entry, so after a
     * batch the leftovers are the tasks that did not complete.
     */
    private Map<String, DownloadTask> downloadTasks;
    /**
     * Cancellation is done with shutdownNow, and startAllTasks and addDownloadTask recreate the
     * pool whenever they find it shut down.
     */
    private ExecutorService executor;
    /**
     * Counts completed tasks, including those where isNew was false; existCount counts only the
     * latter.
     */
    private int downloadedCount = 0;
    int totalTaskCount = 0;
    private int existCount = 0;
    /**
     * Compared with totalTaskCount in onOneDownloadComplete to decide when a batch has ended.
     */
    int handledCount = 0;
    /**
     * Created in onCreate without a looper argument, so it posts to the thread that created the
     * service.
     */
    Handler handler;
    /**
     * While true, addDownloadTask only stores new tasks and does not submit them.
     */
    private boolean paused = false;
    private Binder binder;

    /**
     * The same DownloadBinder is reused for every bind until onDestroy clears it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        if (binder == null) {
            binder = new DownloadBinder(DownloadService.this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    /**
     * Registration lets onEventMainThread receive MediaEvent; onDestroy unregisters before
     * cancelling.
     */
    @Override
    public void onCreate() {
        executor = Executors.newFixedThreadPool(3);
        paused = false;
        downloadTasks = new HashMap<>();
        handler = new Handler();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Unbinds through the application context, matching bind, which binds through that context.
     */
    public static void unbind(Context content, ServiceConnection serviceConnection) {
        Context context = content.getApplicationContext();
        context.unbindService(serviceConnection);
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; binding via the application
     * context keeps the binding from being tied to the caller's lifecycle.
     */
    public static void bind(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        context = context.getApplicationContext();
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reflects only the onBind and onUnbind callbacks.
     */
    private boolean bound = false;

    public boolean isBound() {
        return bound;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no network event can restart tasks while they are being
        // cancelled.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        cancelAllTasks();
        binder = null;
    }

    /**
     * Tasks stay in the map, so a later startAllTasks can submit them again.
     * removeCallbacksAndMessages(null) also drops a pending retryRunnable.
     */
    public void cancelAllTasks() {
        if (downloadTasks != null) {
            for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task != null) {
                    task.setCancelled(true);
                }
            }
        }
        if (!isExecutorShutdown()) {
            executor.shutdownNow();
        }

        if (handler != null) {
            // 清空所有的消息队列
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A single instance, so removeCallbacks can cancel whichever retry is pending.
     */
    private Runnable retryRunnable = new RetryRunnable(DownloadService.this);

    /**
     * Resubmits every task still in the map and restarts the counters from it. For example, if 10
     * tasks were queued and 4 finished before the network dropped, the map holds 6, so the new
     * batch counts 0 of 6. State 0 is posted once per submitted task.
     */
    final void startAllTasks() {

        if (downloadTasks != null && downloadTasks.size() > 0) {
            if (isExecutorShutdown()) {
                executor = Executors.newFixedThreadPool(3);
            }
            paused = false;
            totalTaskCount = downloadTasks.size();
            downloadedCount = 0;
            handledCount = 0;
            existCount = 0;

            for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
                DownloadTask task = entry.getValue();
                task.setCancelled(false);
                if (task != null) {
                    executor.submit(task);
                    // all started
                    postStateEvent(0);
                }
            }
        }
    }

    /**
     * Removing a pending retry first keeps a scheduled retry from submitting the same tasks a
     * second time.
     */
    public void resumeDownload() {
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
        startAllTasks();
    }

    /**
     * Drops every task and resets all counters; the shut-down pool is recreated by the next
     * addDownloadTask.
     */
    public void clearDownloads() {

        paused = false;
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
        if (downloadTasks != null) {
            for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task != null) {
                    task.setCancelled(true);
                }
            }

            downloadTasks.clear();
        }
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        totalTaskCount = 0;
        downloadedCount = 0;
        handledCount = 0;
        existCount = 0;

    }

    /**
     * Every network change stops all work first, even when the new network is usable, and
     * restarting is left to retryRunnable.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(MediaEvent event) {
        Logger.debug("DownloadService", "onEventMainThread event" + event.mediaInfo);
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
        if (downloadTasks != null) {
            for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
                DownloadTask task = entry.getValue();
                if (task != null) {
                    task.setCancelled(true);
                }
            }
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }

        // No network at all: pause only if tasks remain. The notification shows totalTaskCount -
        // downloadedCount; for example, 10 total with 3 done shows 7.
        if (event.mediaInfo == NetworkType2.NONE) {

            if (downloadTasks != null && downloadTasks.size() > 0) {

                paused = true;
                // no network
                postStateEvent(5);
                if (!GalleryApp.getInstance().isForeground()) {
                    String error = String.format(getString(R.string.album_detail_export_wait_net), totalTaskCount - downloadedCount);
                    String title = getString(R.string.album_detail_export_finish_error);
                    showNotification(title, error);
                }
            }
        } else {
            if (downloadTasks != null && downloadTasks.size() > 0) {
                // The Wi-Fi-only preference defaults to true when unset, so any network other than
                // Wi-Fi pauses downloads unless the user turned the preference off.
                if (PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true)) {
                    if (event.mediaInfo != NetworkType2.WIFI) {
                        paused = true;
                        // waiting for wifi
                        postStateEvent(4);
                        if (!GalleryApp.getInstance().isForeground()) {
                            String wifi = String.format(getString(R.string.album_detail_export_wait_wifi), totalTaskCount - downloadedCount);
                            String title = getString(R.string.album_detail_export_finish_error);
                            showNotification(title, wifi);
                        }
                    } else if (handler != null) {
                        handler.removeCallbacks(retryRunnable);
                        // Removing before posting keeps at most one retry pending, even when
                        // several network events arrive within three seconds.
                        handler.postDelayed(retryRunnable, 3000);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(retryRunnable);
                        handler.postDelayed(retryRunnable, 3000);
                    }
                }
            }

        }
    }

    /**
     * Each event is a snapshot of the counters at the time it is posted. It goes to the
     * de.greenrobot EventBus, not the org.greenrobot bus this service subscribes on.
     */
    private void postStateEvent(int state) {
        DownloadStateEvent stateEvent = new DownloadStateEvent(state);
        stateEvent.downloadedCount = downloadedCount;
        stateEvent.totalCount = totalTaskCount;
        stateEvent.existCount = existCount;
        de.greenrobot.event.EventBus.getDefault().post(stateEvent);
    }

    /**
     * Counters advance even when downUrl has no task in the map. Only a known task produces a
     * database record.
     */
    void onOneDownloadComplete(String downUrl, boolean isNew) {
        NotificationHelper.getInstance(getApplicationContext()).cancelNotification(1005);
        Logger.debug("DownloadService", "Download DOWN_ONE_COMPLETE 22 downUrl = " + downUrl);
        DownloadTask task = downloadTasks.get(downUrl);
        if (task != null) {
            CloudImageInfo info = new CloudImageInfo();
            // The record is built from the task's save path and marked uploaded. Album, device,
            // time and folder are copied from the source info when it exists.
            info.path = task.getSavePath();
            info.uploadState = UploadState.UPLOADED.getValue();
            CloudImageInfo imageInfo = task.getCloudImageInfo();
            if (imageInfo != null) {
                info.albumId = imageInfo.albumId;
                info.deviceType = imageInfo.deviceType;
                info.createTime = imageInfo.createTime;
                info.folder = imageInfo.folder;

                if (!TextUtils.isEmpty(imageInfo.remoteHash)) {
                    info.remoteHash = imageInfo.remoteHash;
                } else {
                    // With no remote hash, the display name is used in its place.
                    info.remoteHash = imageInfo.displayName;
                }
            }
            // fillInfo gets true only when no hash could be found at all.
            if (TextUtils.isEmpty(info.remoteHash)) {
                ImageInfoHelper.fillInfo(info, true);
            } else {
                ImageInfoHelper.fillInfo(info, false);
            }
            CloudImageDb.getInstance(this, AccountManager.getInstance().getAccountId()).addImage(info);
        }
        downloadTasks.remove(downUrl);
        downloadedCount++;
        if (!isNew) {
            existCount++;
        }
        handledCount++;
        Logger.debug("DownloadService", "DownloadPhotoTaskListener onDownloadOne mHanldeCount = " + handledCount);

        // one task completed
        postStateEvent(1);

        // A batch ends when handled reaches total. An empty map means every task finished;
        // otherwise tasks are left over and the batch is reported as finished with errors.
        if (handledCount >= totalTaskCount) {
            if (getDownloadTasks().isEmpty()) {
                onAllDownloadsComplete();
            } else {
                onDownloadError();
            }
        }
        Logger.debug("DownloadService", "Download DOWN_ONE_COMPLETE mDownloadedCount = " + downloadedCount + " mTotalTaskCount = " + totalTaskCount);

        ReportFacade.report(80236);
        ReportFacade.report(80154, ReportParamBuilder.build(5, 0));
        BeaconReporter.reportExportPhoto(0);
    }

    /**
     * New files = downloaded - existing; for example, 8 downloaded with 3 existing gives the
     * finish text for 5 plus the existing text for 3. If both are 0, the text stays empty. The
     * counters are reset afterwards for the next batch.
     */
    private void onAllDownloadsComplete() {
        getDownloadTasks().clear();
        // all completed
        postStateEvent(2);

        String txt = "";
        if (downloadedCount - existCount > 0) {
            txt = String.format(getString(R.string.album_detail_export_finish_tips), (downloadedCount - existCount));
            if (existCount > 0) {
                txt += ", ";
                txt += String.format(getString(R.string.album_detail_export_exist), existCount);
            }
        } else {
            if (existCount > 0) {
                txt = String.format(getString(R.string.album_detail_export_exist), existCount);
            }
        }

        if (!GalleryApp.getInstance().isForeground()) {
            showNotification(getString(R.string.album_detail_export_finish), txt);
        }
        totalTaskCount = 0;
        downloadedCount = 0;
        handledCount = 0;
        existCount = 0;
    }

    /**
     * Posts the storage-full state and uses one string as both title and text; counters and tasks
     * are left as they are.
     */
    final void onDownloadErrorFull() {
        Logger.debug("DownloadService", "onDownloadErrorFull");
        // local storage full
        postStateEvent(6);
        String title = getString(R.string.cloud_album_main_tips_download_local_space);
        String text = title;
        if (!GalleryApp.getInstance().isForeground()) {
            showNotification(title, text);
        }
    }

    /**
     * The text reports downloadedCount of totalTaskCount. Counters are not reset here, unlike
     * onAllDownloadsComplete.
     */
    final void onDownloadError() {
        Logger.debug("DownloadService", "onDownloadError");
        // finished with errors
        postStateEvent(3);
        String txt = String.format(getString(R.string.album_detail_export_finish_result), downloadedCount, totalTaskCount);
        if (!GalleryApp.getInstance().isForeground()) {
            showNotification(getString(R.string.album_detail_export_finish_error), txt);
        }
    }

    /**
     * Null info, an empty URL or a URL already queued is ignored. The total grows even while
     * paused, so the remaining count shown in notifications includes the new task.
     */
    public void addDownloadTask(CloudImageInfo info) {
        if (info != null) {
            String downloadUrl = info.remoteUrl;
            if (!TextUtils.isEmpty(downloadUrl)) {
                if (!downloadTasks.containsKey(downloadUrl)) {
                    totalTaskCount++;
                    DownloadTask downloadTask = new DownloadTask(new DownloadTaskListener(this), info);
                    downloadTasks.put(downloadUrl, downloadTask);
                    if (!paused) {
                        // A shut-down pool is recreated, and state 0 is posted once as the
                        // downloads restart.
                        if (isExecutorShutdown()) {
                            executor = Executors.newFixedThreadPool(3);
                            // all started
                            postStateEvent(0);
                        }
                        executor.submit(downloadTask);
                    }
                    ReportFacade.report(80234);
                }
            }
        }
    }

    private void showNotification(String title, String text) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        notificationHelper.showTransmitCenterNotification(title, text, false, false);
    }

    public Map<String, DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    /**
     * True both when the map is null and when it is empty.
     */
    public boolean hasNoTasks() {
        return downloadTasks == null || downloadTasks.size() <= 0;
    }

    /**
     * Relies on onCreate having created the executor.
     */
    public boolean isExecutorShutdown() {
        return executor.isShutdown();
    }

}
