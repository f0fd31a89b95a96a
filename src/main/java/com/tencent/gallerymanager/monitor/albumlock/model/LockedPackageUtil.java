/*
 * Resolves the locked package names: the database's stored list when the album-lock switch is on,
 * and nothing otherwise.
 */
package com.tencent.gallerymanager.monitor.albumlock.model;

import android.content.Context;

import com.tencent.gallerymanager.database.LockDao;

import java.util.ArrayList;
import java.util.List;

public class LockedPackageUtil {


    /**
     * Never returns null. A disabled switch or a null query result yields an empty list.
     */
    public static List<String> getLockedPackages(Context ctx) {

        List<String> pkgs = new ArrayList<>();
        List<String> dpkgs = getDefaultLockedPackages(ctx);
        if (dpkgs != null) {
            pkgs.addAll(dpkgs);
        }
        return pkgs;
    }

    public static List<String> getDefaultLockedPackages(Context ctx) {
        List<String> pkgs = null;
        if (LockedPackageStore.isAlbumLockEnabled(ctx)) {
            pkgs = LockDao.getInstance(ctx).queryLockedPackages();
        }
        return pkgs;
    }

}
