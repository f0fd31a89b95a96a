/*
 * Runs main-process startup work and reacts to app-wide EventBus events. start() registers this
 * object once and queues one background task that runs ad, push, config, reporting, SDK, receiver,
 * screenshot-service and cache steps in a fixed order. initTuringSdk sets up the SDK and then
 * calls refreshOaid. refreshOaid and checkOAIDAndOpenId keep the stored OAID and open-ID ticket in
 * line with the SDK result and can shut down the network manager when a stored value changes.
 * EventMessage code 200 drops per-account state and rebuilds it for the current login, while code
 * 201 only drops it.
 */
package com.tencent.gallerymanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.lib.crash.report.CrashReporter;
import app.ads.GoldManager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.analytics.report.DataReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.user.CurrentUserSync;
import com.tencent.gallerymanager.appinfo.AppInfoProvider;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.business.KingCard.KingCardMgr;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.community.CommunityManager;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.facerect.FaceRectUpdater;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.push.PushInitTimer;
import com.tencent.gallerymanager.wechat.ShareFileUtil;
import com.tencent.gallerymanager.store.tag.TagListStore;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.notification.desktop.DesktopNotificationReceiver;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.prefs.OnlineDependLoader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.pullsecure.PackageReceiver;
import com.tencent.gallerymanager.pullsecure.UninstallDialogLauncher;
import com.tencent.gallerymanager.service.ConfigUpdateManager;
import com.tencent.gallerymanager.service.ScreenShotService;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.condition.ProcessName;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterManager;
import com.tencent.gallerymanager.ui.main.postcard.worker.PostCardPushWindowScheduler;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.ui.main.splash.ad.SplashAdRequester;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashAdListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TuringOaidReporter;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.wifi.WifiManagerHelper;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.turingfd.sdk.qps.o1;
import com.tencent.turingfd.sdk.qps.p1;
import com.tencent.turingfd.sdk.qps.q1;
import com.tencent.turingfd.sdk.qps.y3;
import com.tencent.turingfd.sdk.qps.z3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AppManager reuses an existing instance in onCreate but always makes a fresh one in onCreateBase,
 * so more than one instance can exist over a run.
 */
@Deprecated
public class AppBootstrap {
    private Application application;

    public AppBootstrap(Application application) {
        this.application = application;
    }

    /**
     * Keeps a stored pair of values, elapsed realtime and wall-clock time. It writes both on the
     * first run and afterwards rewrites them only when the comparison below succeeds.
     */
    private void recordBootTime() {
        long sysTime = SystemClock.elapsedRealtime();
        // -1 is the default that marks no stored value yet.
        long telTime = PrefStore.getInstance().getLong("", -1);
        if (telTime == -1) {
            PrefStore.getInstance().putLong("", sysTime);
            PrefStore.getInstance().putLong("", System.currentTimeMillis());
        } else {
            long diffTel = SettingsManager.getInstance().getLong("", System.currentTimeMillis()) - telTime;
            // Wall time minus elapsed realtime estimates when the device booted; for example,
            // 10,000,000 ms now and 4,000,000 ms since boot gives 6,000,000.
            long diff = System.currentTimeMillis() - sysTime;
            if (diffTel < diff) {
                PrefStore.getInstance().putLong("", sysTime);
                PrefStore.getInstance().putLong("", System.currentTimeMillis());
            }
        }
    }

    private void initBackgroundTasks() {
        // All steps sit in one task on the common pool, so they run strictly in this order, and an
        // exception in one step skips every later step.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // The splash ad SDK is set up and a request made only with the user's agreement;
                // the steps after this block run either way.
                if (DeviceInfo2.hasAgreed()) {
                    SplashAdListener.initGdtSdk();
                    SplashAdRequester.requestSplashAd();
                }

                PushInitTimer.measureInit();

                ConfigUpdateManager.pullCloudConfigIfDue();

                PostCardPushWindowScheduler.getInstance().schedule();

                // Runs the SDK setup and an OAID refresh with checkOpenId true, here on the
                // background thread.
                initTuringSdk();

                registerPackageReceiver();

                recordBootTime();

                ReportFacade.addItem(82366);
                ReportFacade.commit();

                AdCacheManager.getInstance().loadAds();

                KingCardMgr.resumeSdkIfReady();

                TccTeaEncryptDecrypt.init(AppInfoProvider.getAppContext(application));
                FaceRectUpdater.getInstance().release();
                DataReporter.getInstance().scheduleAlarm();
                DataReporter.getInstance().startJobScheduler();
                DesktopNotificationReceiver.scheduleDesktopNotifications();

                TagListStore.init();

                WifiManagerHelper.logInitTime();

                runStartupTask();

                // With the float window open, the service starts only if the screenshot setting is
                // on. Otherwise the setting is forced off, and the service still starts unless
                // IS_SS_S_ON_FORCE is stored as false (its default is true).
                if (AccessHelper.isFloatWindowOpen()) {
                    if (ScreenshotWatcher.isScreenshotOn()) {
                        startScreenShotService();
                    }
                } else {
                    ScreenshotWatcher.setScreenshotOn(false);
                    if (PrefStore.getInstance().getBoolean("IS_SS_S_ON_FORCE", true)) {
                        startScreenShotService();
                    }
                }

                // Both services start inside the GUID callback, so they wait for fetchGuid's
                // result. Album lock starts if locking is enabled or a stored config flag is true;
                // the transfer service starts only for a logged-in account.
                SharkNetworkManager.getInstance().fetchGuid(guid -> {
                    if (LockedPackageStore.isAlbumLockEnabled(AppContextHolder.appContext) || AppConfig.getBoolean(AppContextHolder.appContext, "", false)) {
                        AlbumLockManager.getInstance().startAndBind(AppContextHolder.appContext);
                    }
                    if (AccountInfoManager.getInstance().isLoggedIn()) {
                        TransmitServiceManager.getInstance().startAndBind(AppContextHolder.appContext);
                    }
                });

                ShareFileUtil.clearShareCache();

                // 图片磁盘缓存只清理一次
                if (PrefStore.getInstance().getBoolean("", true)) {
                    // The flag is cleared before the cache is, so a failing clear is not retried
                    // on later launches. Glide requires clearDiskCache to run off the main thread,
                    // which this pool task satisfies.
                    PrefStore.getInstance().putBoolean("", false);
                    Glide.get(application).clearDiskCache();
                }
            }
        }, "app_proxy_init_bg");
    }

    /**
     * Builds the SDK configuration from the login account, the channel, version and channel name,
     * and the build number. It adds callbacks for consent and device details, then refreshes the
     * OAID with the ticket check on.
     */
    private void initTuringSdk() {
        String accountStr = AccountInfoManager.getInstance().getLoginAccount();
        ChannelManager channelManager = ChannelManager.getInstance();
        Context appContext = AppInfoProvider.getAppContext(application.getApplicationContext());
        // a() reads the consent state on each call instead of capturing it once when the builder
        // is made.
        q1 privacyChecker = new q1() {
            @Override
            public boolean a() {
                return DeviceInfo2.hasAgreed();
            }
        };
        z3.a builder = z3.b(appContext, privacyChecker);
        builder.e(105458);
        builder.C(accountStr);
        builder.g(channelManager.getChannel());
        builder.i(channelManager.getVersion());
        builder.h(channelManager.getChannelName());
        builder.f(AppVersionUtil.getBuildNumber());

        // Each method reads its value when called: a() the brand, b() the kernel version via
        // readKernelVersion(false), c() the Android ID and d() the IMSI, plus IMEI and model.
        builder.A(new p1() {
            @Override
            public String a() {
                return DeviceInfo2.getBrand();
            }

            @Override
            public String b() {
                return DeviceInfoUtil.readKernelVersion(false);
            }

            @Override
            public String c() {
                return DeviceInfoUtil.getAndroidId(AppContextHolder.appContext);
            }

            @Override
            public String d() {
                return DeviceInfo2.getImsi(AppContextHolder.appContext);
            }

            @Override
            public String getImei() {
                return DeviceInfo2.getImei(AppContextHolder.appContext);
            }

            @Override
            public String getModel() {
                return DeviceInfo2.getModel();
            }
        });

        builder.c().c();

        refreshOaid(appContext, true);
    }

    /**
     * Listens for package add, remove and replace broadcasts. These carry a package: URI, and a
     * filter without the package data scheme would not match them.
     */
    private void registerPackageReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        final PackageReceiver packageReceiver = new PackageReceiver();
        // Registered on the application context, so the receiver is not tied to any activity's
        // lifetime.
        AppContextHolder.appContext.registerReceiver(packageReceiver, intentFilter);
        UninstallDialogLauncher.getInstance().register();
    }

    private void startScreenShotService() {
        ScreenShotService.startScreenShot(application);
    }

    /**
     * oaid 静默获取
     */
    public static String refreshOaid(Context context, boolean checkOpenId) {
        // Returns the OAID from the SDK result, or an empty string when consent is missing or the
        // result's b() is nonzero. In those cases nothing is saved or reported.
        if (!DeviceInfo2.hasAgreed()) {
            return "";
        }
        o1 ret = y3.a(AppInfoProvider.getAppContext(context));
        if (ret.b() != 0) {
            return "";
        }

        String oaid = ret.d();

        boolean change = false;
        String reportedOaid = TuringOaidReporter.getOaid();
        // TextUtils.equals treats two nulls as equal, so a null result against a null stored value
        // counts as unchanged.
        if (!TextUtils.equals(oaid, reportedOaid)) {
            // A changed value is saved even when the new one is empty, unlike in
            // checkOAIDAndOpenId.
            TuringOaidReporter.saveOaid(oaid);
            change = true;
        }

        // Reported on every call that gets this far, changed or not, tagged 1 when the ticket is
        // checked and 3 otherwise.
        TuringOaidReporter.reportComparison(oaid, reportedOaid, checkOpenId ? 1 : 3);

        // For example, stored OAID A, fetched B and checkOpenId false: B is saved and reported,
        // but the network manager keeps running, because shutdown happens only inside this branch.
        if (checkOpenId) {
            String openId_ticket = ret.c();
            final String saveTicket = PrefStore.getInstance().getString("turing_open_id_ticket", "");
            // Any differing fetched ticket, even an empty one, overwrites the stored ticket.
            if (!TextUtils.equals(openId_ticket, saveTicket)) {
                PrefStore.getInstance().putString("turing_open_id_ticket", openId_ticket);
                change = true;
            }
            if (change) {
                try {
                    // Shutdown failures go to the crash reporter instead of propagating, so the
                    // OAID is still returned.
                    SharkNetworkManager.getInstance().shutdown();
                } catch (Throwable e1) {
                    CrashReporter.report(Thread.currentThread(), e1, null, null);
                }
            }
        }

        return oaid;
    }

    private void runStartupTask() {
        new CurrentUserSync().syncCurrentUser();
    }

    public void checkOAIDAndOpenId() {
        String oaid = TuringOaidReporter.getOaid();
        String openId_ticket = PrefStore.getInstance().getString("turing_open_id_ticket", "");
        // Makes no SDK call when both stored values are already non-empty.
        if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(openId_ticket)) {
            return;
        }
        o1 ret = y3.a(AppInfoProvider.getAppContext(application.getApplicationContext()));
        if (ret.b() != 0) {
            return;
        }

        boolean change = false;
        // Fills only missing values; this method never overwrites a stored non-empty OAID or
        // ticket.
        if (TextUtils.isEmpty(oaid)) {
            String fetchedOaid = ret.d();

            // An empty fetched OAID is not saved, but the comparison is still reported with tag 2.
            if (!TextUtils.isEmpty(fetchedOaid)) {
                TuringOaidReporter.saveOaid(fetchedOaid);
                change = true;
            }

            TuringOaidReporter.reportComparison(fetchedOaid, oaid, 2);
        }

        if (TextUtils.isEmpty(openId_ticket)) {
            openId_ticket = ret.c();

            if (!TextUtils.isEmpty(openId_ticket)) {
                PrefStore.getInstance().putString("turing_open_id_ticket", openId_ticket);
                change = true;
            }
        }

        // The network manager is shut down only if at least one missing value was actually saved.
        if (change) {
            try {
                SharkNetworkManager.getInstance().shutdown();
            } catch (Throwable e1) {
                CrashReporter.report(Thread.currentThread(), e1, null, null);
            }
        }
    }

    public void start() {
        // Does nothing outside the main process. The isRegistered check avoids a second
        // registration, which EventBus rejects with an exception.
        if (ProcessName.isCurrentMainProcess(application)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            initBackgroundTasks();
        }
    }

    public void initWithoutProtocol() {
        if (ProcessName.isCurrentMainProcess(application)) {
            ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                @Override
                public void run() {
                }
            }, "initNOProtocol");
        }
    }

    /**
     * Priority 999 puts this subscriber ahead of lower-priority subscribers on the same delivery
     * thread. Only a successful event with id 10 is handled, and its data must be a ProfileHolder
     * or the cast throws.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent info) {
        if (info.isSuccess() && info.eventId == 10) {
            ProfileHolder profileHolder = (ProfileHolder) info.data;
            if (profileHolder != null) {
                AccountInfoManager.getInstance().updateFromProfile(profileHolder);
            }
        }
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Code 4 checks the VIP offer notice and sets to false a flag whose key ends with the
        // login account; other codes are ignored.
        switch (event.code) {
            case 4:
                CouponManager.checkOfferVipNotice();
                PrefStore.getInstance().putBoolean("" + AccountInfoManager.getInstance().getLoginAccount(), false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaEvent event) {
        // Non-main processes return at once; among media states, only WIFI and MOBILE lead to any
        // work.
        if (!ProcessName.isCurrentMainProcess(application)) {
            return;
        }
        switch (event.mediaInfo) {
            case WIFI:
            case MOBILE:
                // The task is queued when any of three stored flags is false. Inside it each
                // dependency is checked on its own, so one that is ready does not stop the others
                // from downloading.
                if (!PrefStore.getInstance().getBoolean("N_D_O_L_Yfacecluster", false)
                        || !PrefStore.getInstance().getBoolean("", false)
                        || !PrefStore.getInstance().getBoolean("N_D_O_L_Yportraitparse", false)) {
                    // Queued at low priority so the checks and downloads stay off the main thread
                    // this subscriber runs on.
                    ThreadPoolManager.getInstance().submitLowPriority(() -> {
                        if (!OnlineDependLoader.checkFaceClusterReady()) {
                            OnlineDependLoader.downloadFaceCluster();
                        }
                        if (!OnlineDependLoader.checkMnnReady()) {
                            OnlineDependLoader.downloadMnn();
                        }
                        if (!OnlineDependLoader.checkFlutterReady()) {
                            OnlineDependLoader.downloadFlutter();
                        }
                        if (!OnlineDependLoader.checkPortraitParseReady()) {
                            OnlineDependLoader.downloadPortraitParse();
                        }
                    }, "app_check_online_dep");
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Code 200 drops per-account state and rebuilds it for whatever account AccountInfoManager
        // now reports; other codes except 201 are ignored.
        if (event.getCode() == 200) {
            AppConfig.putBoolean(application, "" + AccountInfoManager.getInstance().getLoginAccount(), false);

            // WX is checked first, so if both report logged in, type 1 is saved; if neither does,
            // the saved type stays as it was.
            if (AccountInfoManager.getInstance().isWxLoggedIn()) {
                VipExpiryNotifier.saveLoginType(1);
            } else if (AccountInfoManager.getInstance().isQqLoggedIn()) {
                VipExpiryNotifier.saveLoginType(0);
            }

            GoldManager.getInstance().init((list, consumeGoodCode) -> {
            });

            // These release and destroy calls run before the getInstance() sync calls below, so
            // syncing starts only after the previous state has been released.
            CloudImageManager.release();
            PrivacySyncManager.release();
            RecycleDataManager.release();
            TransferStationManager.destroy();
            FaceClusterManager.destroy();

            ShareManager.release();

            RecycleDataManager.getInstance().syncRecycleData2();
            CloudImageManager.getInstance().syncCloudData();
            CloudImageManager.getInstance().reloadAlbums(null);
            PrivacySyncManager.getInstance().syncPrivacyData2();
            TransferStationManager.getInstance().syncData();
            TransmitTipsManager.getInstance().clearAllTasks();

            CloudAlbumUploader.release();

            TransmitStateManager.getInstance().clearAll();

            AutoBackupManager.getInstance().initWorker();
            ImageManager.getInstance().startGenerateSha(true);
            // 清除应用内清理提示删图的标志
            CleanupTipsHelper.resetTipsFlags();

            TransmitServiceManager.getInstance().clearAccountInfo();
            TransmitServiceManager.getInstance().uploadAccountInfo();
            AccountInfoManager.getInstance().clearSession();

            if (LockedPackageStore.isAlbumLockEnabled(application)) {
                String new_account = AccountInfoManager.getInstance().getLoginAccount();
                String old_account = AppConfig.getString(application, "", "");
                // For example, with locking on, a stored account X and a current login Y or none,
                // locking is switched off and finishAlbumLock is called; when X equals Y, locking
                // stays on.
                if (TextUtils.isEmpty(new_account) || !new_account.equals(old_account)) {
                    LockedPackageStore.setAlbumLockEnabled(application, false);
                    AlbumLockManager.getInstance().finishAlbumLock();
                }
            }
            MobilePhoneHelper.syncBoundPhone();

            // Local privacy data is cleared only when the network is reachable, a login is
            // reported, and the user id is still empty.
            if (GalleryActionUtils.checkNetwork(application) && AccountInfoManager.getInstance().isLoggedIn()) {
                //获取userid失败的时候，清除隐私空间数据
                if (TextUtils.isEmpty(AccountInfoManager.getInstance().getUserId())) {
                    PrivacySyncManager.getInstance().clearLocalData();
                    GesturePasswordHelper.getPasswordMd5();
                }
            }
            NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1004);
            NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1005);

            // With consent, the SDK is set up again so its builder receives the current login
            // account.
            if (DeviceInfo2.hasAgreed()) {
                initTuringSdk();
            }

            // 切换账号时，清除旧账号的team信息
            AccountCache accountCache = AccountCache.getInstance();
            if (accountCache.isLoggedIn()) {
                AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
                // Cached team data is kept only for a WX login whose getEncUin() equals the cached
                // getUnionId(); any other logged-in cache is cleared, along with the team albums.
                if (!(accountInfoManager.isWxLoggedIn() && accountInfoManager.getEncUin().equals(accountCache.getUnionId()))) {
                    accountCache.clear();
                    TeamAlbumManager.getInstance().clear();
                }
            }
            CommunityManager.getInstance().syncAllCommunityData();
        } else if (event.getCode() == 201) {
            CloudImageManager.release();
            PrivacySyncManager.release();
            RecycleDataManager.release();
            TransferStationManager.destroy();
            GoldManager.getInstance().cancelRequests();

            ShareManager.release();

            TransmitTipsManager.getInstance().clearAllTasks();

            CloudAlbumUploader.release();
            AutoBackupManager.getInstance().release();
            TransmitStateManager.getInstance().clearAll();

            // 清除应用内清理提示删图的标志
            CleanupTipsHelper.resetTipsFlags();

            TransmitServiceManager.getInstance().clearAccountInfo();

            AlbumLockManager.getInstance().finishAlbumLock();

            NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1004);
            NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1005);
            FaceClusterManager.destroy();

            AccountCache accountCache = AccountCache.getInstance();
            if (accountCache.isLoggedIn()) {
                accountCache.clear();
                TeamAlbumManager.getInstance().clear();
            }
            PrefStore.getInstance().putBoolean("", false);
        }
    }
}
