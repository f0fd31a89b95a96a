/*
 * Runs as an Android Service that dispatches work by command number. The static start helpers put
 * an int extra "cloudconfigcommand" on the start intent, and onStartCommand switches on it. From
 * there it starts config pulls, update checks, image scans or module setup, mostly queued on the
 * shared ThreadPoolManager. Config pulls are throttled by two stored times: a 5-second minimum gap
 * between starts, and a cooldown deadline that pullCloudConfigIfCooledDown checks. The deadline is
 * set 3–4 hours ahead on each pull and replaced with 1–2 hours on failure. The service registers
 * with EventBus in onCreate and unregisters in onDestroy; its handlers queue image downloads and
 * trigger desktop notifications.
 */
package com.tencent.gallerymanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event.ImageDownloadEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.event2.SoftUpdateEvent;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorCommonWorker;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.task.ImageDownloadTask;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.SoftUpdateChecker;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigRefreshTask;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorManager;
import com.tencent.gallerymanager.gifremind.GifRemindManager;
import com.tencent.gallerymanager.gifsample.GifSampleManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.hotfix.patch.HotfixManager;
import com.tencent.wscl.wslib.log.WsLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云控服务
 */
public class CloudConfigService extends Service {

    private static final String TAG = CloudConfigService.class.getSimpleName();
    /**
     * Assigned in onCreate; every submit below depends on onCreate having run first.
     */
    private ThreadPoolManager taskManager;
    /**
     * Created in onCreate and therefore bound to the main looper, so runnables posted from the
     * config callback run on the main thread.
     */
    private Handler handler;

    /**
     * Shared by every CloudConfigTask that pullCloudConfig submits.
     */
    private com.tencent.gallerymanager.cloudconfig.configfile.ConfigFileCallback cloudConfigCallback = new com.tencent.gallerymanager.cloudconfig.configfile.ConfigFileCallback() {
        @Override
        public void onFailure(int errorCode) {
            WsLog.d(TAG, "getCloudConfigFailure() errorCode = " + errorCode);

            // A random 1–2 hour delay (3,600,000 to 7,200,000 ms) overwrites the 3–4 hour deadline
            // set in pullCloudConfig, so a failed pull can be retried sooner; a hotfix check then
            // runs after each failure.
            long randCoolDown = NumberUtils.randomLong(1000 * 60 * 60, 1000 * 60 * 60 * 2);
            PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + randCoolDown);
            HotfixManager.check();
        }

        @Override
        public void onSuccess(int commandId) {
            WsLog.d(TAG, "success fileId = " + commandId);
            // Only this command id triggers ad notifications, posted to the main thread; other ids
            // are just logged.
            if (commandId == 40417) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DesktopNotificationHelper.triggerAdNotifications(CloudConfigService.this);
                    }
                });
            }
        }
    };

    /**
     * Command 0 runs the full startup (common task, config pull, module setup). Any exception from
     * building or starting the intent is printed and swallowed, so the caller never learns of a
     * failure.
     */
    public static void startCloudConfigService() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            service.putExtra("cloudconfigcommand", 0);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
            com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter.reportIntValue(1, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        WsLog.d(TAG, "xxx CloudConfigService onTrimMemory level = " + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WsLog.d(TAG, "xxx CloudConfigService onTrimMemory");
    }

    /**
     * Command 2 runs only the pull; the 5-second gap in pullCloudConfig still applies.
     */
    public static void startPullCloudConfig() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            service.putExtra("cloudconfigcommand", 2);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pullCloudConfigIfCooledDown() {
        // The default of 0 means a device with no stored deadline always pulls; afterwards, calls
        // before the deadline, e.g. within roughly 3–4 hours of a pull, do nothing.
        long mCooldown = PrefStore.getInstance().getLong("C_C_C_T", 0L);
        WsLog.d(TAG, "pullCloudConfig():" + System.currentTimeMillis() + ":" + mCooldown);
        if (System.currentTimeMillis() > mCooldown) {
            com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter.reportIntValue(2, 0, 0);
            startPullCloudConfig();
        }
    }

    public static void startRunGalroDor() {
        try {
            Intent service = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, CloudConfigService.class);
            // Command 7 only registers the basic command handlers.
            service.putExtra("cloudconfigcommand", 7);
            common.foundation.platform.app.base.context.AppContextHolder.context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskManager = ThreadPoolManager.getInstance();
        handler = new Handler();
        // Registration is required before the @Subscribe handlers below receive any events.
        EventBus.getDefault().register(this);
        WsLog.d(TAG, "onCreate()");

        // Runs once per service creation; further startService calls on a running instance do not
        // submit it again.
        addPushTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matching unregister so the destroyed service is no longer delivered events.
        EventBus.getDefault().unregister(this);
        WsLog.d(TAG, "onDestroy()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system restarts a sticky service, is skipped; a
        // missing extra yields -1, which matches no case.
        if (intent != null) {
            int bs = intent.getIntExtra("cloudconfigcommand", -1);
            WsLog.d(TAG, "onStartCommand() bs = " + bs);
            switch (bs) {
                case 0:
                    // Common work is queued before the pull, and module setup runs last.
                    addCommonTask();
                    pullCloudConfig();
                    initGalroDorModules();
                    break;
                case 1:
                    addCommonTask();
                    break;
                case 2:
                    pullCloudConfig();
                    break;
                case 3:
                    checkManualUpdate();
                    break;
                case 4:
                    // Scan tags are matched later in the ImageListEvent handler: 1025 leads to
                    // onScanFinished and 1027 to checkAlbumCleanup, while 1026 has no handler in
                    // this class.
                    ImageManager.getInstance().startScanWithTag(1025);
                    break;
                case 5:
                    // Stories are released before the rescan starts, and classification is reset
                    // after the scan call returns.
                    StoryManager.getInstance().release();
                    ImageManager.getInstance().startScanWithTag(1026);
                    ClassifyManager.getInstance().resetClassify();
                    break;
                case 6:
                    ImageManager.getInstance().startScanWithTag(1027);
                    break;
                case 7:
                    runGalroDor();
                    break;
            }
        }
        // Returns the Service base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void addCommonTask() {
        GalroDorCommonWorker.enqueue();
    }

    private void addPushTask() {
        CloudConfigRefreshTask galroDorPushTask = new CloudConfigRefreshTask();
        taskManager.submitCommon(galroDorPushTask, "GalroDorPushTask");
    }

    /**
     * Synchronized so that concurrent starts do not both pass the gap check before the timestamp
     * is written.
     */
    private synchronized void pullCloudConfig() {
        WsLog.d(TAG, "pullCloudConfig()");

        long mCurrentTime = System.currentTimeMillis();
        long mCD = PrefStore.getInstance().getLong("C_CO_U_I_T", 0L);
        // A start less than 5000 ms after the previous one is dropped, e.g. last at t and now at
        // t+3000 does nothing.
        if (mCurrentTime - mCD >= 1000 * 5) {
            PrefStore.getInstance().putLong("C_CO_U_I_T", mCurrentTime);

            // Sets the next-pull deadline 3–4 hours ahead (10,800,000 to 14,400,000 ms) before the
            // task runs; the failure callback may later shorten it.
            long randCoolDown = NumberUtils.randomLong(1000 * 60 * 60 * 3, 1000 * 60 * 60 * 4);
            PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + randCoolDown);

            com.tencent.gallerymanager.cloudconfig.pull.CloudConfigTask cloudConfigTask = new com.tencent.gallerymanager.cloudconfig.pull.CloudConfigTask(common.foundation.platform.app.base.context.AppContextHolder.context, cloudConfigCallback);
            taskManager.submitCommon(cloudConfigTask, "CloudConfigTask");
            com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter.reportIntValue(3, 0, 0);
        }
    }

    private void runGalroDor() {

        GalroDorManager.getInstance().registerBasicCommands();

    }

    private void checkManualUpdate() {
        // The result arrives through manualUpdateListener, which turns it into a SoftUpdateEvent.
        SoftUpdateChecker task = new SoftUpdateChecker();
        task.setListener(manualUpdateListener);
        taskManager.submitCommon(task, "version_update");
    }

    private final SoftUpdateChecker.Listener manualUpdateListener = new SoftUpdateChecker.Listener() {
        @Override
        public void onResult(int msgId, SoftUpdateGalroDor updateGalroDor) {
            WsLog.d(TAG, "manual update callback");
            // Ids 1000–1002 post SoftUpdateEvent types 0, 1 and 2; 1003 and 1004 are only logged,
            // so subscribers hear nothing in those cases.
            switch (msgId) {
                case 1000:
                    WsLog.d(TAG, "updateCmdReturn() FORCE_UPDATE");
                    EventBus.getDefault().post(new SoftUpdateEvent(0, updateGalroDor));
                    break;
                case 1001:
                    WsLog.d(TAG, "updateCmdReturn() MANUAL_UPDATE_NEW_VERSION");
                    EventBus.getDefault().post(new SoftUpdateEvent(1, updateGalroDor));
                    break;
                case 1002:
                    WsLog.d(TAG, "updateCmdReturn() MANUAL_UPDATE_HOME_PAGE");
                    EventBus.getDefault().post(new SoftUpdateEvent(2, updateGalroDor));
                    break;
                case 1003:
                    WsLog.d(TAG, "updateCmdReturn() NO_NEED_UPDATE");
                    break;
                case 1004:
                    WsLog.d(TAG, "updateCmdReturn() NETWORK_ERR");
                    break;
            }
        }
    };

    private void initGalroDorModules() {
        GifRemindManager.pullGifRemindImage();
        GifSampleManager.refreshGifSample();
    }

    /**
     * Runs on the main thread but only queues the download on the pool.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageDownloadEvent downloadEvent) {
        downloadImage(downloadEvent.imageId, downloadEvent.url, downloadEvent.savePath);
    }

    private void downloadImage(int id, String url, String filePath) {
        ImageDownloadTask task = new ImageDownloadTask(id, url, filePath);
        taskManager.submitCommon(task, "ImageDownloadTask");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent imageEvent) {
        // Only event id 9 is handled, and only the scan tags 1025 and 1027 started by commands 4
        // and 6.
        if (imageEvent.getEventId() == 9) {
            if (imageEvent.count == 1025) {
                DesktopNotificationHelper.onScanFinished(common.foundation.platform.app.base.context.AppContextHolder.context);
            } else if (imageEvent.count == 1027) {
                DesktopNotificationHelper.checkAlbumCleanup(common.foundation.platform.app.base.context.AppContextHolder.context);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent notificationEvent) {
        // Event 3 reports the story total with the flag false and event 4 with it true; other ids
        // are ignored.
        if (notificationEvent.eventId == 3) {
            DesktopNotificationHelper.notifyStoryCount(common.foundation.platform.app.base.context.AppContextHolder.context, false, notificationEvent.total);
        } else if (notificationEvent.eventId == 4) {
            DesktopNotificationHelper.notifyStoryCount(common.foundation.platform.app.base.context.AppContextHolder.context, true, notificationEvent.total);
        }
    }
}
