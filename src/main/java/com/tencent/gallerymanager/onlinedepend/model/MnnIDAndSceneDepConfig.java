/*
 * Holds the single, lazily created online-dependency config for the mnn_id_scene module. The
 * private constructor fills the inherited module name and the work and update config file names,
 * so every caller shares one setup.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;

public class MnnIDAndSceneDepConfig extends BaseDepConfig {
    public static final String TAG = "MnnIDAndSceneDepConfig";
    //project版本
    public static final int PROJECT_VERSION = 2;

    public static final String MODULE_NAME = "mnn_id_scene";
    private static final String WORK_CONFIG = "mnn_id_scene_work";
    private static final String UPDATE_CONFIG = "mnn_id_scene_update";

    private static volatile MnnIDAndSceneDepConfig sInstance = null;

    /**
     * Appends the module name twice, each followed by a separator, to the app data dir, giving for
     * example <dataDir>mnn_id_scene/mnn_id_scene/.
     */
    public static String getModelDir() {
        return FileUtils.getAppDataDir() + MODULE_NAME + File.separator + MODULE_NAME + File.separator;
    }

    /**
     * Uses double-checked locking; the volatile field lets other threads see only a fully built
     * instance.
     */
    public static MnnIDAndSceneDepConfig instance() {
        if (null == sInstance) {
            synchronized (MnnIDAndSceneDepConfig.class) {
                if (null == sInstance) {
                    sInstance = new MnnIDAndSceneDepConfig();
                }
            }
        }
        return sInstance;
    }

    private MnnIDAndSceneDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }
}
