/*
 * Keeps per-app lock records and drives the lock monitor. lockApp, unlockApp, addLockedAppSilently
 * and removeLockedApp each write or delete a LockDao entry keyed by package name, then call
 * resetLockState on LockManager. startLockService starts monitoring only if LockManager reports
 * locked after that reset, and the locked field stops it from starting twice. stopLock reverses
 * this: it stops monitoring, switches the album lock setting off and calls clearAll on the store.
 * The constructor initialises LockManager and gives TopAppMonitor the context before any other
 * call is made.
 */
package com.tencent.gallerymanager.albumlock.controller;

import android.content.Context;

import com.tencent.gallerymanager.database.LockDao;
import com.tencent.gallerymanager.applock.guard.LockManager;
import com.tencent.gallerymanager.albumlock.base.BaseController;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.monitor.albumlock.model.TopAppMonitor;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class AlbumLockManager extends BaseController {

    /**
     * Set only after startLockService sees LockManager locked and starts monitoring, and cleared
     * by stopLock, so neither action repeats.
     */
    private boolean locked;
    /**
     * Updated on every startLockService call, even when it returns early because monitoring is
     * already running.
     */
    private String pendingPackage;

    public AlbumLockManager(Context context) {
        super(context);
        LockManager.getInstance().init(context);
        TopAppMonitor.getInstance().setContext(context);
    }

    public void lockApp(AppInfo appInfo) {
        // A null app is ignored, with no write and no refresh.
        if (appInfo != null) {
            LockDao.LockEntry entry = new LockDao.LockEntry();
            entry.packageName = appInfo.getPackageName();
            entry.installed = true;
            entry.locked = true;
            LockDao.getInstance(context).upsertEntry(entry);
            refreshLockService();
        }
    }

    public void unlockApp(AppInfo appInfo) {
        if (appInfo != null) {
            LockDao.LockEntry entry = new LockDao.LockEntry();
            entry.packageName = appInfo.getPackageName();
            entry.installed = true;
            entry.locked = false;
            LockDao.getInstance(context).upsertEntry(entry);
            refreshLockService();
        }
    }

    public void removeLockedApp(AppInfo appInfo) {
        if (appInfo != null) {
            LockDao.LockEntry entry = new LockDao.LockEntry();
            entry.packageName = appInfo.getPackageName();
            entry.installed = true;
            entry.locked = false;
            // Builds the same fields as unlockApp, but passes the entry to deletePackage instead
            // of upsertEntry.
            LockDao.getInstance(context).deletePackage(entry);
            refreshLockService();
        }
    }

    public List<AppInfo> getLockedApps() {
        List<AppInfo> appInfoList = new ArrayList<>();
        ArrayList<String> lockedPackages = LockDao.getInstance(context).queryLockedPackages();
        // A null or empty query result gives an empty list, never null. Each AppInfo carries only
        // its package name.
        if (lockedPackages != null && lockedPackages.size() > 0) {
            for (String pkg : lockedPackages) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(pkg);
                appInfoList.add(appInfo);
            }
        }

        return appInfoList;
    }

    public boolean isLockEnabled() {
        return LockManager.getInstance().isLocked();
    }

    public void unlockAppPermanently(AppInfo appInfo) {
        if (appInfo != null) {
            // Goes straight to LockManager and leaves the LockDao entry unchanged.
            LockManager.getInstance().unlockPackage(appInfo.getPackageName());
        }
    }

    public void refreshLockService() {
        LockManager.getInstance().resetLockState();
    }

    public void addPackage(String pkgName) {
        LockManager.getInstance().setCurrentPackage(pkgName);
    }

    public void startLockService(String pendingPackage) {
        this.pendingPackage = pendingPackage;
        // If monitoring is already running, only pendingPackage changes and startMonitoring is not
        // called again.
        if (locked) {
            return;
        }

        try {
            // The reset runs before isLocked is read, so the check happens after the refresh.
            LockManager.getInstance().resetLockState();
            if (LockManager.getInstance().isLocked()) {
                this.locked = true;
                LockManager.getInstance().startMonitoring(this.pendingPackage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void addLockedAppSilently(AppInfo appInfo) {
        if (appInfo != null) {
            LockDao.LockEntry entry = new LockDao.LockEntry();
            entry.packageName = appInfo.getPackageName();
            entry.installed = true;
            // Writes the same entry as unlockApp: installed but not locked.
            entry.locked = false;
            LockDao.getInstance(context).upsertEntry(entry);
            refreshLockService();
        }
    }

    public void stopLock() {
        // Does nothing unless startLockService actually began monitoring.
        if (locked) {
            this.locked = false;
            LockManager.getInstance().stopMonitoring();
            // 写入是否开启相册的配置
            LockedPackageStore.setAlbumLockEnabled(AppContextHolder.context, false);
            LockDao.getInstance(context).clearAll();
        }
    }
}
