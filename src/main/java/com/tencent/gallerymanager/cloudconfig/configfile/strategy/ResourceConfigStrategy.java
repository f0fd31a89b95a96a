/*
 * Replaces the album lock package list with the one in the album lock config and records its
 * version in preferences. The DAO is cleared only when packageNames is non-null, so a config
 * without a list keeps both the old entries and the old version.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.strategy;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.cloudconfig.configfile.albumlock.AlbumLockConfig;
import com.tencent.gallerymanager.database.LockConfigDao;
import com.tencent.gallerymanager.prefs.PrefStore;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 相册锁配置文件更新策略
 */
public class ResourceConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        loadResourceConfig();
    }

    private void loadResourceConfig() {
        AlbumLockConfig albumLockConfig = ConfigFileAccessor.getAlbumLockConfig();
        if (albumLockConfig == null) {
            return;
        }

        LockConfigDao lockConfigDao = LockConfigDao.getInstance(AppContextHolder.appContext);
        if (null != albumLockConfig.packageNames) {
            // The table is cleared before the insert, so packages removed from the config are no
            // longer stored.
            lockConfigDao.clearAll();
            PrefStore.getInstance().setLongValue("A_L_C_C_V", albumLockConfig.albumLockVersion);
            lockConfigDao.insertPackageNames(albumLockConfig.packageNames);
        }
    }
}
