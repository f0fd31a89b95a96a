/*
 * Holds the in-memory list of locked package names and a list of pending ones, both guarded by one
 * private lock object. The locked list is loaded from LockedPackageUtil at construction and on
 * refresh. A reload replaces the locked list, which drops names added only through lockPackage
 * unless LockedPackageUtil also returns them. The pending list survives reloads. lockPackage
 * promotes a name from pending to locked. The two static methods read and write the album-lock
 * switch in app config.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.content.Context;

import com.tencent.gallerymanager.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class LockedPackageStore {
    private final Object lock = new Object();
    private List<String> lockedPackages;
    private List<String> pendingPackages;

    private Context context;

    public LockedPackageStore(Context ctx) {
        super();

        this.context = ctx;
        this.reload();
    }

    private void reload() {
        synchronized (lock) {
            lockedPackages = new ArrayList<String>();
            List<String> tmp = LockedPackageUtil.getLockedPackages(this.context);

            if (tmp != null) {
                lockedPackages.addAll(tmp);
            }
            tmp.size();

            // Pending names are kept across reloads; a new pending list is created only when none
            // exists.
            if (pendingPackages == null) {
                pendingPackages = new ArrayList<String>();
            }
        }
    }

    /**
     * Reads the album-lock switch, which is off when never set. While it is off, LockedPackageUtil
     * returns no locked packages.
     */
    public static Boolean isAlbumLockEnabled(Context ctx) {

        return AppConfig.getBoolean(ctx, "A_L_P_S", false);
    }

    public static void setAlbumLockEnabled(Context ctx, boolean enable) {
        AppConfig.putBoolean(ctx, "A_L_P_S", enable);
    }

    public void addPendingPackage(String packageName) {
        synchronized (lock) {
            if (!pendingPackages.contains(packageName)) {
                pendingPackages.add(packageName);
            }
        }
    }


    public void clearPendingPackages() {
        synchronized (lock) {
            pendingPackages.clear();
        }
    }

    public boolean isLocked(String packageName) {
        synchronized (lock) {
            if (lockedPackages.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLockedPackages() {
        return lockedPackages.size() > 0;
    }

    public boolean isPending(String packageName) {
        synchronized (lock) {
            if (pendingPackages.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the name only once however often it is called, and removes it from pending.
     */
    public void lockPackage(String packageName) {
        synchronized (lock) {
            if (!lockedPackages.contains(packageName)) {
                lockedPackages.add(packageName);
            }
            if (pendingPackages.contains(packageName)) {
                pendingPackages.remove(packageName);
            }
        }
    }

    public void refresh() {
        this.reload();
    }
}
