/*
 * Long-running background service that hosts album-lock and wallpaper-rotation managers and
 * exposes them to clients through a MonService2 binder. onCreate sets up logging, starts the
 * keep-alive work, creates a main-thread Handler, then restores the album lock and wallpaper
 * interval. Each onStartCommand either schedules a delayed wallpaper change or restores the lock
 * state, depending on the "monType" extra. Both managers are created lazily, so binder calls made
 * before they exist do nothing or return null.
 */
package com.tencent.gallerymanager.monitor.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileLogger;

import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.keepalive.KeepAliveAlarm;
import com.tencent.gallerymanager.albumlock.controller.AlbumLockManager;
import com.tencent.gallerymanager.wallpaper.scheduler.WallpaperRotator;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.service.ReportWorker;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import java.util.List;

public class MonService extends Service {

    private static final String TAG = MonService.class.getSimpleName();
    private AlbumLockManager albumLockManager;
    private WallpaperRotator wallpaperManager;
    private String currentPackage;

    /**
     * Guards startForegroundMonitor so its keep-alive and reporting run once per service instance,
     * even though onCreate and every onStartCommand call it.
     */
    private boolean foregroundStarted = false;
    /**
     * Set only after a non-empty monType is reported, so starts without one leave later starts
     * free to report.
     */
    private boolean beaconReported = false;

    private KeepAliveAlarm watcher;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Binding through the application
     * context ties the binding to the process rather than to a caller Activity.
     */
    public static void bindMonService(Context ctx, ServiceConnection connection) {
        try {
            Intent intent = new Intent(ctx.getApplicationContext(), MonService.class);
            ctx.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private Handler handler;
    /**
     * Each call forwards to albumLockManager or wallpaperManager, guarded by a null check. The
     * forwarding is by the code, not the method name; for example, saveAppInfo calls
     * removeLockedApp.
     */
    private MonService2.MonServiceStub binder = new MonService2.MonServiceStub() {

        @Override
        public List<AppInfo> getAppInfos() {
            if (albumLockManager != null) {
                List<AppInfo> list = albumLockManager.getLockedApps();
                String log = "album_lock:" + list.size();
                return list;
            }
            return null;
        }

        @Override
        public void saveAppInfo(AppInfo appInfo) {
            if (albumLockManager != null && appInfo != null) {
                albumLockManager.removeLockedApp(appInfo);
            }
        }

        @Override
        public void deleteAppInfo(AppInfo appInfo) {
            if (albumLockManager != null && appInfo != null) {
                albumLockManager.unlockApp(appInfo);
            }
        }

        @Override
        public void reset() {
            if (null != albumLockManager) {
                albumLockManager.stopLock();
            }
        }

        @Override
        public List<WallpaperDBItem> getWallpapers() {
            if (null != wallpaperManager) {
                return wallpaperManager.getWallpapers();
            }
            return null;
        }

        // Ignores non-positive values. Otherwise the argument becomes the new rotation interval,
        // not a deletion cutoff.
        @Override
        public void deleteWallpapersBefore(long time) {
            if (null != wallpaperManager && time > 0) {
                wallpaperManager.setRotateInterval(time);
            }
        }

        @Override
        public void updateAppInfo(AppInfo appInfo) {
            if (albumLockManager != null && appInfo != null) {
                albumLockManager.addLockedAppSilently(appInfo);
            }
        }

        @Override
        public void deleteByPackage(String packageName) {
            if (albumLockManager != null) {
                albumLockManager.addPackage(packageName);
            }

        }

        @Override
        public void updateWallpaper(WallpaperDBItem item) {
            if (null != wallpaperManager && null != item) {
                wallpaperManager.addWallpaper(item);
            }
        }

        @Override
        public void removeAppInfo(AppInfo appInfo) {
            if (albumLockManager != null) {
                albumLockManager.unlockAppPermanently(appInfo);
            }
        }

        @Override
        public WallpaperDBItem getWallpaper(String path) {
            if (null != wallpaperManager) {
                return wallpaperManager.findWallpaper(path);
            }
            return null;
        }

        // Resets the rotation interval to the stored "W_P_I_INT" value, which defaults to
        // 24×60×60×1000 = 86,400,000 ms.
        @Override
        public void clearAppInfos() {
            if (wallpaperManager != null) {

                long interval = AppConfig.getLong(MonService.this,
                        "W_P_I_INT", 24 * 60 * 60 * 1000L);
                wallpaperManager.setRotateInterval(interval);
            }
        }

        @Override
        public void flush() {
            // 停止壁纸更换
            if (wallpaperManager != null) {
                wallpaperManager.cancelRotation();
            }
        }

        // Returns early if called before onCreate has built the handler. Otherwise the report runs
        // one second later on the main thread.
        @Override
        public void release() {
            if (handler == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportFacade.addParamValues(81294, ReportKeys.buildFlagKey(9, VersionStateHelper.isNewInstall()));
                    ReportFacade.commit();

                    try {

                        ReportWorker.enqueue(9);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        // Remembers the package in currentPackage before starting the lock service, and only when
        // the manager exists.
        @Override
        public void unlockApp(String appData) {
            if (albumLockManager != null) {
                currentPackage = appData;

                albumLockManager.startLockService(appData);
            }
        }

        @Override
        public void saveWallpaper(WallpaperDBItem wallpaperData) {
            if (null != wallpaperManager && null != wallpaperData) {
                wallpaperManager.removeWallpaper(wallpaperData);
            }
        }

        @Override
        public void saveWallpapers(List<WallpaperDBItem> wallpaperDatas) {
            if (null != wallpaperManager && null != wallpaperDatas && wallpaperDatas.size() > 0) {
                wallpaperManager.saveWallpapers(wallpaperDatas);
            }
        }

        @Override
        public void addAppInfo(AppInfo appInfo) {
            if (albumLockManager != null && appInfo != null) {
                albumLockManager.lockApp(appInfo);
            }
        }
    };

    @Override @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * initSdk runs first so AppContextHolder and logging are set up before the keep-alive and
     * report calls in startForegroundMonitor. The handler is created afterwards, so nothing in
     * startForegroundMonitor may post to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
        startForegroundMonitor();

        // Message 3 refreshes the interval and then rotates. Message 4 only rotates, and does
        // nothing if wallpaperManager was never created.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        restoreAlbumLock();
                        break;
                    case 2:
                        refreshWallpaper();
                        break;
                    case 3: {
                        // 执行壁纸更换
                        refreshWallpaper();
                        if (wallpaperManager != null) {
                            wallpaperManager.rotateWallpaper();
                        }
                    }
                    break;
                    case 4:
                        if (wallpaperManager != null) {
                            wallpaperManager.rotateWallpaper();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        //判断是否需要恢复相册锁
        restoreLockState();
        // 启动壁纸锁
        restoreWallpaper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 停掉所有的handler
        if (handler != null) {
            // The null token clears every pending message and Runnable, including a delayed
            // release report.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initSdk() {
        // Fills the shared context only if nothing set it earlier, so an existing value is never
        // overwritten.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = getApplicationContext();
        }

        // 设置日志是否显示
        FileLogger.setDebugEnabled(false);

        // 是否把日志保存到文件中
        FileLogger.setFileEnabled(false);
        FileLogger.setEncryptEnabled(true);
    }

    // ================================== 提高进程优先级的开始 ==================================
    private void startForegroundMonitor() {
        if (!foregroundStarted) {
            foregroundStarted = true;
            startWatcher();

            // On API levels below 21 the service also goes foreground via InnerService. From 21
            // on, only the alarm watcher runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                InnerService.startForegroundCompat(this);
            }
            //与进程存活相关的上报
            try {
                ReportFacade.addParamValues(81294, ReportKeys.buildFlagKey(9,VersionStateHelper.isNewInstall()));
                ReportFacade.commit();

                ReportWorker.enqueue(9);

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reporting is itself reported under a different event, with the
                // exception message prefixed by "mon##".
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(34, 1,"mon##" + e.getMessage()));
            }
        }
    }

    /**
     * Give the Service higher priority and ask the system to restart it if it's killed
     */
    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Below API 18 the caller goes foreground directly. From 18 on, InnerService is started as
         * well, and it uses the same notification ID 1001.
         */
        @SuppressWarnings("deprecation")
        public static void startForegroundCompat(Service service) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    service.startForeground(1001, new Notification());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    service.startService(new Intent(service, InnerService.class));
                    service.startForeground(1001, new Notification());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @SuppressWarnings("deprecation")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                // Goes foreground with ID 1001, then immediately leaves foreground and removes the
                // notification. Afterwards the service stops itself.
                startForeground(1001, new Notification());
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopSelf();
            return START_STICKY;
        }

    }

    /**
     * Every start re-runs startForegroundMonitor, but the foregroundStarted flag makes repeat
     * calls no-ops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String log = "ALIVE_CHECK:onStartCommand flags :" + flags + "  startId:" + startId;
        startForegroundMonitor();

        // 通过monType来判断是什么类型的拉起，需要单独处理的类型
        if (intent != null) {
            String mType = intent.getStringExtra("monType");
            // Both wallpaper-change types are matched case-insensitively. Removing message 3
            // before resending means starts within one second of each other trigger one change.
            if (mType != null
                    && (mType.equalsIgnoreCase("com.tencent.gallery.MON_JOB_CHANGE_WALL_PAPER")
                    || mType.equalsIgnoreCase("com.tencent.gallery.MON_ALARM_CHANGE_WALL_PAPER"))) {
                if (handler != null) {
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 1000);
                }
            } else {
                restoreLockState();
                scheduleAliveCheck();
            }
        } else {
            // A null intent is what a START_STICKY restart delivers. It is handled like an
            // unrecognised type: restore the lock and schedule a rotation.
            restoreLockState();
            scheduleAliveCheck();
        }

        // 保证每次启动仅仅乱报一次数据
        if (!beaconReported) {
            if (intent != null) {
                String monType = intent.getStringExtra("monType");
                if (!TextUtils.isEmpty(monType)) {
                    BeaconReporter.reportMonAlive(monType);
                    beaconReported = true;
                    String log1 = "BeaconHelper.reportMonAlive(monType):" + monType;
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Reuses one KeepAliveAlarm per service instance. Any Throwable, including Errors, is printed
     * and swallowed so keep-alive failures cannot crash onCreate.
     */
    public void startWatcher() {
        try {
            if (watcher == null) {
                watcher = new KeepAliveAlarm();
            }
            watcher.keepAlive(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // ======================================= 提高进程优先级的结束 ====================================
    // ===================================== 加锁调度的开始 ====================================================

    private void scheduleAliveCheck() {
        // Debounced like message 3: repeated calls within one second leave a single pending
        // rotation.
        if (handler != null) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 1 * 1000);
        }
    }

    private void restoreAlbumLock() {
        if (null == albumLockManager) {
            albumLockManager = new AlbumLockManager(MonService.this);
        }
        // The lock service restarts only when a stored "A_L_C_A" value is non-empty and the
        // manager reports the lock enabled. An empty default skips it.
        String appData = AppConfig.getString(MonService.this, "A_L_C_A", "");
        if (!TextUtils.isEmpty(appData) && albumLockManager.isLockEnabled()) {
            albumLockManager.startLockService(appData);
        }
    }

    private void restoreLockState() {
        // 检查相册锁的自动加锁
        restoreAlbumLock();
    }

    // 刷新当前的壁纸
    private void refreshWallpaper() {
        if (wallpaperManager == null) {
            wallpaperManager = new WallpaperRotator(MonService.this);
        }

        // The interval is re-read from AppConfig on each refresh, so changes saved elsewhere take
        // effect at the next refresh.
        long inter = AppConfig.getLong(this, "W_P_I_INT", 24 * 60 * 60 * 1000L);

        wallpaperManager.setRotateInterval(inter);
    }

    // 重启后先更新一次
    private void restoreWallpaper() {
        // 检查壁纸的更换
        refreshWallpaper();
    }

    /**
     * Exceptions from startService are printed and swallowed, so callers get no signal that the
     * start failed.
     */
    public static void startMonService(Context ctx) {
        try {
            Intent intent = new Intent(ctx.getApplicationContext(), MonService.class);
            ctx.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type travels as the "monType" extra that onStartCommand uses to pick the wallpaper or
     * lock path and to report once.
     */
    public static void startMonServiceWithType(Context ctx, String type) {
        try {
            Intent intent = new Intent(ctx.getApplicationContext(), MonService.class);
            intent.putExtra("monType", type);
            ctx.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
