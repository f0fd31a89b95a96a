/*
 * Singleton that forwards album-lock app entries and wallpaper records to a monitor service
 * through the MonService2 binder interface. Each service-backed method first calls
 * checkServiceAlive; when the proxy is missing or its binder is dead, that call starts a bind and
 * is skipped, and the proxy arrives later through the connection callback in startAndBind. On
 * Lollipop or later, the host app's own lock state is kept in the "A_L_L_S" preference instead of
 * the service, and getAlbumLockApps adds it back into the list the service returns. Remote
 * exceptions are swallowed, except in finishAlbumLock, which reports them.
 */
package com.tencent.gallerymanager.albumlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.gallerymanager.applock.guard.LockManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.service.MonService;
import com.tencent.gallerymanager.monitor.service.MonService2;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.util.CollectionUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Iterator;
import java.util.List;

/**
 * Controller for album lock
 *
 */
public class AlbumLockManager {

    private static String TAG = "a";

    /**
     * Created lazily inside the class lock, so every caller gets the same instance.
     */
    private static volatile AlbumLockManager instance;

    /**
     * Non-null while a bind is pending or established, and reset to null on disconnect so the next
     * liveness check binds again.
     */
    private ServiceConnection serviceConnection;

    /**
     * Set only in onServiceConnected and never cleared, so a stale proxy can remain and liveness
     * is judged by asBinder().isBinderAlive().
     */
    private MonService2 monService;

    /**
     * The class lock is taken on every call, not only on first creation.
     */
    public static AlbumLockManager getInstance() {
        synchronized (AlbumLockManager.class) {
            if (instance == null) {
                instance = new AlbumLockManager();
            }
        }
        return instance;
    }

    /**
     * Returns true only for a non-null proxy with a live binder. Otherwise it starts a bind if no
     * connection object exists yet and returns false, so the caller skips its remote call this
     * time. Locking on this matches startAndBind, which locks the same monitor re-entrantly, so
     * two callers cannot create two connections.
     */
    private boolean checkServiceAlive() {
        if (monService == null || !monService.asBinder().isBinderAlive()) {
            synchronized (this) {
                if (serviceConnection == null) {
                    startAndBind(AppContextHolder.appContext);
                }
            }
            return false;
        }
        return true;
    }

    public void addAppInfo(AppInfo info) {
        if (info == null) {
            return;
        }
        // the app's own lock state is kept in preferences instead of the service
        if (LockManager.isLollipopOrLater() && AppContextHolder.appContext.getPackageName()
                                                               .equals(info.getPackageName())) {
            PrefStore.getInstance().putBoolean("A_L_L_S", true);
            return;
        }
        // Packages other than the host app go to the service, and any failure is ignored.
        if (checkServiceAlive()) {
            try {
                monService.addAppInfo(info);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes the same service call as clearAllAppInfos.
     */
    public void clearAppInfos() {
        if (checkServiceAlive()) {
            try {
                monService.clearAppInfos();
            } catch (Exception e) {
            }
        }
    }

    public void addWallpapers(List<WallpaperDBItem> wallpapers) {
        // The liveness check runs before the list check, so even a null or empty list can trigger
        // a bind.
        if (checkServiceAlive() && wallpapers != null && wallpapers.size() > 0) {
            try {
                monService.saveWallpapers(wallpapers);
                String s = "addWallpapers:" + wallpapers.size();
            } catch (Exception e) {
            }
        }
    }

    /**
     * once album lock ends, reset monitor guard data
     */
    public void finishAlbumLock() {
        // The host app's flag is cleared before the service is contacted, so it is dropped even
        // when the service cannot be reached.
        if (LockManager.isLollipopOrLater()) {
            PrefStore.getInstance().putBoolean("A_L_L_S", false);
        }
        if (checkServiceAlive()) {
            try {
                monService.reset();
            } catch (Exception e) {
                BeaconReporter.reportCommonResult("AlbumLockFail", "finish", 0, e.toString());
                ReportFacade.addParamValues(
                        80154,
                        ReportKeys.buildVersionedKey(22,2,e.toString()));
            }
        } else {
            BeaconReporter.reportCommonResult("AlbumLockFail", "finish", 0, "not alive");
            ReportFacade.addParamValues(
                    80154,
                    ReportKeys.buildVersionedKey(22,2,"not alive"));
        }
    }

    /**
     * Returns null when the service is not bound or when any step inside the try block throws.
     */
    public List<AppInfo> getAlbumLockApps() {
        List<AppInfo> ret = null;
        if (checkServiceAlive()) {
            try {
                ret = monService.getAppInfos();
                // "F_U_0_P_A_L" defaults to true and is set to false before the scan, so the scan
                // runs on only the first call that gets past getAppInfos.
                if (PrefStore.getInstance().getBoolean("F_U_0_P_A_L", true)) {
                    PrefStore.getInstance().putBoolean("F_U_0_P_A_L", false);
                    if (!CollectionUtils.isCollectionEmpty(ret)) {
                        for (AppInfo info1 : ret) {
                            // If the service list holds the host package, that entry is saved
                            // through saveAppInfo, and "A_L_L_S" is set when LockedPackageStore
                            // reports album lock as enabled.
                            if (info1 != null && AppContextHolder.appContext.getPackageName()
                                                                 .equals(info1.getPackageName())) {
                                monService.saveAppInfo(info1);
                                if (LockedPackageStore.isAlbumLockEnabled(AppContextHolder.appContext)) {
                                    PrefStore.getInstance().putBoolean("A_L_L_S", true);
                                }
                                break;
                            }
                        }
                    }
                }
                // the app's own lock state comes from preferences
                if (LockManager.isLollipopOrLater() && PrefStore.getInstance().getBoolean("A_L_L_S", false)) {
                    // A bare AppInfo that carries only the package name stands in for the host app
                    // and is skipped when ret.contains already reports a match.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(AppContextHolder.appContext.getPackageName());
                    if (!ret.contains(appInfo)) {
                        ret.add(appInfo);
                    }
                }
                String s = "album_lock:" + ret.size();
            } catch (Exception e) {
                return null;
            }
        }
        return ret;
    }

    /**
     * Returns null when the service is not bound or the call throws.
     */
    public List<WallpaperDBItem> getMyWallpapers() {
        List<WallpaperDBItem> ret = null;
        if (checkServiceAlive()) {
            try {
                ret = monService.getWallpapers();
                String s = "getMyWallpaper:" + ret.size();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * An empty or null path, or an unbound service, gives null without a lookup.
     */
    public WallpaperDBItem getWallpaperByBigPath(String path) {
        WallpaperDBItem ret = null;
        if (checkServiceAlive() && !TextUtils.isEmpty(path)) {
            try {
                ret = monService.getWallpaper(path);
                String s = "getWallpaperByBigPath:" + ret.imageUrl;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Same test as checkServiceAlive, but without starting a bind.
     */
    public boolean isServiceAlive() {
        return monService != null && monService.asBinder().isBinderAlive();
    }

    public void removeAppInfo(AppInfo info) {
        // Requests for the host package are ignored entirely, and unlike updateAppInfo the
        // preference is left unchanged.
        if (info != null && AppContextHolder.appContext.getPackageName()
                                            .equals(info.getPackageName())) {
            return;
        }
        if (checkServiceAlive()) {
            try {
                monService.removeAppInfo(info);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when release completes remotely. It returns false when the service is
     * unbound, in which case a bind has just been started, or when the call throws.
     */
    public boolean resetAlbumLock() {
        if (checkServiceAlive()) {
            try {
                monService.release();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void removeWallpaper(WallpaperDBItem wallpaper) {
        if (checkServiceAlive() && wallpaper != null) {
            try {
                // Removal is forwarded to the service's updateWallpaper with the given item.
                monService.updateWallpaper(wallpaper);
                String s = "removeWallpaper:" + wallpaper.imageUrl;
            } catch (Exception e) {
            }
        }
    }

    public void removeAppByPackage(String packageName) {
        try {
            // Needs only a non-null proxy: it neither checks binder liveness nor triggers a bind.
            // An exception from a dead binder is swallowed.
            if (monService != null) {
                monService.deleteByPackage(packageName);
            }
        } catch (Exception e) {
        }
    }

    public void removeById(long time) {
        if (checkServiceAlive()) {
            try {
                // The value is forwarded unchanged to deleteWallpapersBefore.
                monService.deleteWallpapersBefore(time);
            } catch (Exception e) {
            }
        }
    }

    public void setAlbumLockPath(String path) {
        if (checkServiceAlive()) {
            try {
                monService.unlockApp(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when binding or starting throws. A pending bind still returns true,
     * because the proxy arrives later through the callback.
     */
    public boolean startAndBind(Context context) {
        String s = "xxx startAndBind mMonServiceConn = " + serviceConnection;
        synchronized (this) {
            if (serviceConnection == null) {
                serviceConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        try {
                            // Converts the raw IBinder into the MonService2 proxy that every other
                            // method uses.
                            monService = MonService2.MonServiceStub.asInterface(service);
                            String s = TAG;
                        } catch (Exception e) {
                            String s = TAG;
                            e.getCause();
                        }
                    }

                    public void onServiceDisconnected(ComponentName className) {
                        String s = TAG;
                        try {
                            // Unbinds first, then drops the connection so the next
                            // checkServiceAlive builds a new one and binds again.
                            AppContextHolder.appContext.getApplicationContext().unbindService(this);
                        } catch (Exception e) {
                        }
                        serviceConnection = null;
                    }
                };
            }
            // A live proxy skips the bind. Otherwise the service is bound, then started, both
            // through the application context.
            if (!isServiceAlive()) {
                try {
                    MonService.bindMonService(context.getApplicationContext(), serviceConnection);
                    MonService.startMonService(context.getApplicationContext());
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }

    public void updateAppInfo(AppInfo info) {
        if (info == null) {
            return;
        }
        // On Lollipop or later, an update for the host package sets "A_L_L_S" to false and never
        // reaches the service.
        if (LockManager.isLollipopOrLater() && AppContextHolder.appContext.getPackageName()
                                                               .equals(info.getPackageName())) {
            PrefStore.getInstance().putBoolean("A_L_L_S", false);
            return;
        }
        if (checkServiceAlive()) {
            try {
                monService.updateAppInfo(info);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes the same service call as clearAppInfos.
     */
    public void clearAllAppInfos() {
        if (checkServiceAlive()) {
            try {
                monService.clearAppInfos();
            } catch (Exception e) {
            }
        }
    }

    public void keepWallpaperAlive(WallpaperDBItem wallpaper) {
        if (checkServiceAlive() && wallpaper != null) {
            try {
                // Saves the single item through saveWallpaper.
                monService.saveWallpaper(wallpaper);
                String s = "makeSureServiceAlive:" + wallpaper.imageUrl;
            } catch (Exception e) {
            }
        }
    }
}
