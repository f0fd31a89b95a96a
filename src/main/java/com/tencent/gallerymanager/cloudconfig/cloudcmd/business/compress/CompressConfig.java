package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.compress;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * 备份压缩参数（云端下发后存在本地设置里）：最大宽高（0 为不限）和压缩质量。
 */
public class CompressConfig {
    public static int getMaxWidth() {
        return PrefStore.getInstance().getInt("C_C_I_C_MAX_W", 0);
    }

    public static int getMaxHeight() {
        return PrefStore.getInstance().getInt("C_C_I_C_MAX_H", 0);
    }

    public static int getQuality() {
        return CloudConfigReader.getCloudCheckRate();
    }
}
