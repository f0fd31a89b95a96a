/*
 * Runs the app's startup work in two phases: runStartupTasks, marked for a worker thread, fires
 * reports, scans, config refreshes, sync requests and account-gated jobs one after another, while
 * onMainActivityCreated, marked for the UI thread, schedules delayed checks on the app handler and
 * runs dialogs and coupon flows against the given activity. Many steps first check the
 * AccountInfoManager login state and network access, so logged-out or offline starts skip them.
 * Values kept between launches, such as the last age-scan time and the shortcut flag, live in
 * PrefStore. The static retryCount is the only state the class holds itself.
 */
package com.tencent.gallerymanager.ui.main;

import android.text.TextUtils;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.UserInfoUploader;
import com.tencent.gallerymanager.newmachine.ProfileReporter;
import com.tencent.gallerymanager.report.usage.UsageStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.exposure.core.tracker.ExposureTracker;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyAlbumStats;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyFaceManager;
import com.tencent.gallerymanager.business.transferstation.actions.TransferStationHelper;
import com.tencent.gallerymanager.business.update.SoftUpdateManager;
import com.tencent.gallerymanager.classify.model.WxScannerManager;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.moment.MomentConfig;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.notification.CleanShortcutPusher;
import com.tencent.gallerymanager.pluginpriority.PluginPriority;
import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.module.wechat.task.SyncTaskManager;
import com.tencent.gallerymanager.permission.PermissionReporter;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.service.ServiceLauncher;
import com.tencent.gallerymanager.startup.LowTask;
import com.tencent.gallerymanager.starter.task.InitManager;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.UserProtocolDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.moment.FontManager;
import com.tencent.gallerymanager.ui.main.moment.MomentTabGuidePopupWindow;
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.more.card.CloudSpacePresenter;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationNotifier;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.GpuInfoReporter;
import com.tencent.gallerymanager.util.LauncherUtils;
import com.tencent.gallerymanager.util.NotificationUtils;
import app.ads.GoldManager;
import com.tencent.gallerymanager.util.NetworkUtils;
import c.f.k.e.tinker.TinkerAutoDownloader;

/**
 * Startup tasks for the main screen.
 */
public class MainStartupHelper {

    /**
     * Number of delayed retries made to bind the transmit service; runStartupTasks resets it to 0
     * before binding, and the posted retry runnable raises it and stops once it reaches 5.
     */
    private static int retryCount = 0;

    /**
     * Clears local privacy-sync data when the account reports logged in but has an empty user id;
     * does nothing when offline or logged out. It runs once per startup, after the folder sync
     * request and before the transmit service bind.
     */
    private static void syncLoginState() {
        if (GalleryActionUtils.checkNetwork(AppManager.getInstance().application)) {
            AccountInfoManager accountManager = AccountInfoManager.getInstance();
            if (accountManager.isLoggedIn()) {
                String userId = accountManager.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    PrivacySyncManager.getInstance().clearLocalData();
                }
            }
        }
    }

    /**
     * Steps run in the order written on the calling thread, and most hand off into other managers.
     * An exception from any step except the coordinator and story reload, which are caught
     * together, propagates and skips every step after it.
     */
    @WorkerThread
    public static void runStartupTasks() {
        ReportFacade.addItem(80079);

        ReportFacade.addItem(80951);
        // User info report flow
        if (UserInfoUploader.isDailyUploadDue()) {
            // A due daily upload flushes pending items before committing them; when only the
            // regular upload is due, the items are committed without the flush.
            ReportFacade.flush();
            ReportFacade.commit();
        } else if (UserInfoUploader.isUploadDue()) {
            ReportFacade.commit();
        }

        WxScannerManager.getInstance().startScan();
        SyncTaskManager.getInstance().start();
        TransmitTipsManager.getInstance();

        // WeChat Sync Scan
        if (!PrefStore.getInstance().getBoolean("I_H_S_F_W_M", false)) {
            // The scan runs only while the stored flag is false, and the default false means a
            // missing key also triggers it.
            WeChatMediaSyncManager.triggerScan();
        }

        ProfileReporter.reportNewMachine();

        // Config & template
        ConfigUpdateManager.refreshAllConfig();
        TemplateSquareManager.getInstance().loadData();

        // Gesture password
        if (AccountInfoManager.getInstance().isLoggedIn() &&
                GalleryActionUtils.checkNetwork(AppManager.getInstance().application)) {
            // The gesture password is fetched only for a logged-in user with network access.
            GesturePasswordHelper.getPasswordMd5();
        }

        // Create shortcut
        if (LauncherUtils.getInstance().needCreateShortcut(
                AppManager.getInstance().application.getResources().getString(R.string.app_name))) {
            // The shortcut opens SplashActivity under the app_name label, the same name passed to
            // needCreateShortcut; the flag stored next records that it was added.
            LauncherUtils.getInstance().addShortcut(AppContextHolder.context, SplashActivity.class,
                    AppManager.getInstance().application.getResources().getString(R.string.app_name), R.mipmap.ic_launcher);
            PrefStore.getInstance().putBooleanValue("I_C_NEW_SHORTCUT", true);
        }

        FaceClusterFacade.getInstance().init();

        // Baby face data
        BabyFaceManager babyFaceManager = BabyFaceManager.getInstance();
        // The null check here and before scheduleFaceHandling guards both uses of babyFaceManager;
        // pending data starts a sync right away.
        if (babyFaceManager != null && babyFaceManager.hasPendingData()) {
            babyFaceManager.startSyncBabyData();
        }

        // Age ids scanner
        long mBabyLastTime = PrefStore.getInstance().getLong("last_age_scanner_time", 0L);
        long nowTime = System.currentTimeMillis();
        String format = "mBabyLastTime=" + mBabyLastTime + " currentTime=" + nowTime;
        // Age scanning is throttled to once per hour. With the stored default 0, any current time
        // passes; a scan 30 minutes ago gives 1,800,000 ms, below 3,600,000 ms, so it is skipped.
        if (nowTime - mBabyLastTime >= 60 * 60 * 1000) {
            if (babyFaceManager != null) {
                babyFaceManager.scheduleFaceHandling();
            }
            // The time is saved even when babyFaceManager is null, so the next attempt still waits
            // a full hour.
            PrefStore.getInstance().putLong("last_age_scanner_time", nowTime);
        }
        BabyAlbumStats.reportStats();

        // Permission report
        PermissionReporter.reportPermissionStatus();

        UsageStore.recordUsage();

        // The cloud operation log fetch is scheduled for the current login account only when
        // logged in and the network is available.
        if (AccountInfoManager.getInstance().isLoggedIn() &&
                NetworkUtils.isNetworkAvailable(AppManager.getInstance().application)) {
            CloudOperationLogger.getInstance().scheduleDelayedFetch(AppManager.getInstance().application,
                    AccountInfoManager.getInstance().getLoginAccount());
        }

        // FolderManager requestSync
        if (VersionStateHelper.isNewInstall()) {
            // A fresh install delays the folder sync by 4000 ms; every other launch requests it at
            // once.
            FolderManager.getInstance().requestSyncDelayed(4 * 1000L);
        } else {
            FolderManager.getInstance().requestSync();
        }

        syncLoginState();
        // bind transmit service
        retryCount = 0;
        // After retryCount is reset, a failed first bind posts a runnable on the app handler every
        // 2000 ms. It increments the counter before checking it, so retries happen at counts 1 to
        // 4, giving five attempts in all. The chain ends at the first success or when the count
        // reaches 5.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            if (!TransmitServiceManager.getInstance().startAndBind(AppManager.getInstance().application)) {
                ReportFacade.addItem(80138);
                AppManager.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount++;
                        if (retryCount < 5) {
                            if (!TransmitServiceManager.getInstance().startAndBind(AppManager.getInstance().application)) {
                                // Reposts the same runnable (this) so the counter carries across
                                // attempts.
                                AppManager.getInstance().getHandler().postDelayed(this, 2000);
                            }
                        }
                    }
                }, 2000);
            }
        }
        ServiceLauncher.start(AppManager.getInstance().application);
        // Coordinator update and story reload share one try block, so an exception from the
        // coordinator also skips the story reload, and neither stops the steps that follow.
        try {
            CoordinatorManager.getInstance().requestUpdate();
            StoryManager.getInstance().requestReload();
        } catch (Exception e) {
        }

        // Recent-delete work runs on that manager's own executor, syncing local files before
        // removing expired entries, so this thread does not wait for it.
        RecentDeleteManager.getExecutor().execute(() -> {
            RecentDeleteManager.syncLocalFiles();
            RecentDeleteManager.deleteExpired();
        });

        BeaconReporter.reportLaunchMemory();

        // Cloud image sync, payment config and bound-phone sync all need a logged-in account.
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            CloudImageManager.getInstance().syncCloudData();
            PaymentManager.getInstance().fetchPayConfigAndNotify();
            // 同步已绑定手机到云端
            MobilePhoneHelper.syncBoundPhone();
        }

        SoftUpdateManager.getInstance().stopUpdateService();

        // The login state is passed in, so plugin priority is queried on logged-in and logged-out
        // starts alike.
        PluginPriority.queryPriorityInfoAndNotify(AccountInfoManager.getInstance().isLoggedIn());

        // 过期会员
        VipExpiryNotifier.checkExpiredVip();

        // 字体更新检测
        FontManager.checkAndUpdateFonts();

        TemplateSquareCache.preloadAssets(AppManager.getInstance().application);

        // 初始化日记本配置
        MomentConfig.getInstance();

        new RelationNotifier().notifyRelationIfDue();

        GpuInfoReporter.reportGpuInfo();

        // The report item is added only when the stored flag is set and notifications are enabled.
        if (PrefStore.getInstance().getBoolean("IS_D_S_N_F", false)) {
            if (NotificationUtils.areNotificationsEnabled2(AppManager.getInstance().application)) {
                ReportFacade.addItem(82592);
            }
        }

        // check flutter
        if (!OnlineDependLoader.checkFlutterReady()) {
            // Flutter is downloaded only when the readiness check fails.
            OnlineDependLoader.downloadFlutter();
        }

        PrivacySyncManager syncManager = PrivacySyncManager.getInstance();
        if (syncManager != null) {
            syncManager.showSyncNotice();
        }

        MomentTabGuidePopupWindow.GuideHelper.getInstance().refreshGuideData();
        ExposureTracker.getInstance().start();

        VipConfigManager.getInstance().fetchVipConfig();

        // 社区数据同步到本地数据库
        CommunityManager.getInstance().syncAllCommunityData();

    }

    /**
     * The transfer-station check runs after 1000 ms and the clean-shortcut pusher after 3000 ms
     * through the app handler. needShow is read when the delayed task runs, not when it is posted,
     * so a dialog still pending at that moment suppresses the check.
     */
    @UiThread
    public static void onMainActivityCreated(BaseFragmentActivity activity) {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            AppManager.getInstance().getHandler().postDelayed(() -> {
                if (!UserProtocolDialog.needShow()) {
                    TransferStationHelper.checkAndNotifyPending(activity);
                }
            }, 1000);
        }
        AppManager.getInstance().getHandler().postDelayed(CleanShortcutPusher::start, 3000);

        if (!DeviceInfo2.hasAgreed()) {
            DeviceInfo2.setAgreed(true);
        }

        if (!GoldManager.getInstance().isReady()) {
            GoldManager.getInstance().init(null);
        }

        TinkerAutoDownloader.resumeDownload();

        // Everything in this block waits on the user protocol dialog: while it still needs to be
        // shown, no login prompt, coupon flow or coupon push runs.
        if (!UserProtocolDialog.needShow()) {
            // Special channels add a report and show a login prompt, then, whatever the login
            // result, the first-time transfer-station dialog. Other channels get the VIP offer and
            // backup guide checks instead, and both paths then start the coupon flow.
            if (TransferStationHelper.isSpecialChannel()) {
                ReportFacade.addItem(83302);
                if (activity.isActivityAlive()) {
                    // isActivityAlive is checked before the prompt is shown and again in the
                    // callback before the dialog is opened.
                    activity.runOnUiThread(() ->
                            LoginPrompt.fromActivity(activity).show(new LoginCallback() {
                                @Override
                                public void onLoginResult(boolean success) {
                                    ReportFacade.addItem(83301);
                                    if (activity.isActivityAlive()) {
                                        TransferStationHelper.showFirstTimeDialog(activity);
                                    }
                                }
                            }));
                }
            } else {
                CouponManager.checkOfferVip(activity);
                CouponManager.checkBackupGuide(activity);
            }
            CouponManager.startCouponFlow(activity);
            // The coupon push request is made only for a logged-in user.
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                CouponManager.requestPushWithFunc(activity, "GetCoupon");
            }
        }

        // LowTask's run() is called directly rather than posted, so it finishes before all init
        // tasks start, followed by the VIP status refresh and the AI task start and check.
        new LowTask(AppManager.getInstance().application).run();
        InitManager.startAll();
        CloudSpacePresenter.Companion.refreshVipStatus(activity);

        AiTaskManager.getInstance().start4();
        AiTaskManager.getInstance().requestCheck();
    }
}
