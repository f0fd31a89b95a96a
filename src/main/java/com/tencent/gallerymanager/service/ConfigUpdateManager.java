/*
 * Singleton that drives cloud configuration refreshes and turns background results into app
 * events. Static entry points create the instance on first use. Its constructor subscribes it to
 * the default EventBus and submits a CloudConfigRefreshTask. The entry points then enqueue the
 * common worker and a throttled config file pull. Each pull stores two PrefStore timestamps: the
 * last pull time, read by the 5-second throttle, and a randomized next-due time that
 * pullCloudConfigIfDue compares with the clock. Version check results are reposted as
 * SoftUpdateEvent, and two main-thread subscribers forward image list and result events to the
 * desktop notification helper.
 */
package com.tencent.gallerymanager.service;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorCommonWorker;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigRefreshTask;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.SoftUpdateChecker;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.cloudconfig.configfile.GetConfigFileWorker;
import com.tencent.gallerymanager.cloudconfig.configfile.net.ConfigReporter;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import com.tencent.gallerymanager.event2.SoftUpdateEvent;
import com.tencent.gallerymanager.gifremind.GifRemindManager;
import com.tencent.gallerymanager.gifsample.GifSampleManager;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationHelper;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigUpdateManager {
    private static final String TAG = "b";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ConfigUpdateManager instance;
    /**
     * Result codes 1000, 1001 and 1002 post a SoftUpdateEvent of type 0, 1 or 2 carrying the
     * command; 1003, 1004 and any other code post nothing.
     */
    private final SoftUpdateChecker.Listener updateListener = new SoftUpdateChecker.Listener() {
        @Override
        public void onResult(int result, SoftUpdateGalroDor cmd) {
            String tag = ConfigUpdateManager.TAG;
            switch (result) {
                case 1003:
                    String str = ConfigUpdateManager.TAG;
                    return;
                case 1004:
                    String str2 = ConfigUpdateManager.TAG;
                    return;
                default:
                    switch (result) {
                        case 1000:
                            String str3 = ConfigUpdateManager.TAG;
                            EventBus.getDefault().post(new SoftUpdateEvent(0, cmd));
                            return;
                        case 1001:
                            String str4 = ConfigUpdateManager.TAG;
                            EventBus.getDefault().post(new SoftUpdateEvent(1, cmd));
                            return;
                        case 1002:
                            String str5 = ConfigUpdateManager.TAG;
                            EventBus.getDefault().post(new SoftUpdateEvent(2, cmd));
                            return;
                        default:
                            return;
                    }
            }
        }
    };

    /**
     * Private so getInstance is the only way to build it; the shown code never unregisters, so the
     * singleton stays subscribed once built.
     */
    private ConfigUpdateManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerGalroDorWorker();
    }

    public static void refreshAllConfig() {
        // All steps share one try, so an exception in any step skips the steps after it, including
        // the success report, and is reported under 80154 with an "all##" prefix.
        try {
            getInstance().startCommonWorker();
            getInstance().pullConfigFile(false);
            getInstance().initPhotoServices();
            ConfigReporter.reportIntValue(1, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(35, 1, "all##" + e.getMessage()));
        }
    }

    public static void refreshMediaManager() {
        try {
            // Calls registerBasicCommands on GalroDorManager; failures are reported with an
            // "mmgr##" prefix.
            getInstance().stopGalroDorManager();
        } catch (Exception e) {
            e.printStackTrace();
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(35, 1, "mmgr##" + e.getMessage()));
        }
    }

    /**
     * force forces a config file pull past the 5-second throttle in pullConfigFile.
     */
    public static void refreshCloudConfig(boolean force) {
        try {
            // Unlike refreshAllConfig, this skips the GIF services and the success report;
            // failures carry a "cloud##" prefix.
            getInstance().startCommonWorker();
            getInstance().pullConfigFile(force);
        } catch (Exception e) {
            e.printStackTrace();
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(35, 1, "cloud##" + e.getMessage()));
        }
    }

    public static void pullCloudConfigIfDue() {
        // C_C_C_T holds the next due time written by pullConfigFile; when nothing is stored, the
        // default 0 lets the check pass. Example: a pull at t that draws 5400000 makes every call
        // before t + 5400000 do nothing.
        long j = PrefStore.getInstance().getLong("C_C_C_T", 0);
        String str2 = "pullCloudConfig():" + System.currentTimeMillis() + ":" + j;
        if (System.currentTimeMillis() > j) {
            ConfigReporter.reportIntValue(2, 0, 0);
            // Not forced, so the 5-second throttle in pullConfigFile still applies.
            refreshCloudConfig(false);
        }
    }

    public static ConfigUpdateManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance, which would register two subscribers and submit the refresh
            // task twice.
            synchronized (ConfigUpdateManager.class) {
                if (instance == null) {
                    instance = new ConfigUpdateManager();
                }
            }
        }
        return instance;
    }

    private void registerGalroDorWorker() {
        ThreadPoolManager.getInstance().submitCommon(new CloudConfigRefreshTask(), "GalroDorPushWorker");
    }

    private void startCommonWorker() {
        GalroDorCommonWorker.enqueue();
    }

    /**
     * Synchronized so the throttle check and the timestamp write cannot interleave between
     * threads. Example: after a pull at t, a call at t + 3000 is skipped unless force is true, while a
     * call at t + 5000 runs.
     */
    private synchronized void pullConfigFile(boolean force) {
        long currentTimeMillis = System.currentTimeMillis();
        // C_CO_U_I_T is the last pull time; a missing value reads as 0, so the first pull always
        // passes the throttle.
        if (currentTimeMillis - PrefStore.getInstance().getLong("C_CO_U_I_T", 0) >= 5000 || force) {
            PrefStore.getInstance().putLongValue("C_CO_U_I_T", currentTimeMillis);
            // The next due time is pushed out by a random delay bounded by 3600000 and 7200000 ms
            // (one and two hours); e.g. a draw of 3600000 at t stores t + 3600000.
            long randomLong = NumberUtils.randomLong(3600000, 7200000);
            PrefStore.getInstance().putLongValue("C_C_C_T", System.currentTimeMillis() + randomLong);
            GetConfigFileWorker.enqueue2();
            ConfigReporter.reportIntValue(3, 0, 0);
        }
    }

    private void initPhotoServices() {
        GifRemindManager.pullGifRemindImage();
        GifSampleManager.refreshGifSample();
    }

    private void stopGalroDorManager() {
        GalroDorManager.getInstance().registerBasicCommands();
    }

    public void startVersionUpdateCheck() {
        // Each call builds a fresh checker and attaches the listener before submission, so a
        // result cannot arrive while no listener is set.
        SoftUpdateChecker softUpdateChecker = new SoftUpdateChecker();
        softUpdateChecker.setListener(this.updateListener);
        ThreadPoolManager.getInstance().submitCommon(softUpdateChecker, "version_update");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent imageListEvent) {
        // Only event id 9 is handled: count 1025 triggers the scan-finished notification, 1027 the
        // album cleanup check, and 1026 and all other counts are ignored.
        if (imageListEvent.getEventId() == 9) {
            switch (imageListEvent.count) {
                case 1025:
                    DesktopNotificationHelper.onScanFinished(AppContextHolder.appContext);
                    return;
                case 1026:
                default:
                    return;
                case 1027:
                    DesktopNotificationHelper.checkAlbumCleanup(AppContextHolder.appContext);
                    return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent resultEvent) {
        // Ids 3 and 4 differ only in the boolean passed to notifyStoryCount (false for 3, true for
        // 4); other ids are ignored.
        if (resultEvent.eventId == 3) {
            DesktopNotificationHelper.notifyStoryCount(AppContextHolder.appContext, false, resultEvent.total);
        } else if (resultEvent.eventId == 4) {
            DesktopNotificationHelper.notifyStoryCount(AppContextHolder.appContext, true, resultEvent.total);
        }
    }
}
