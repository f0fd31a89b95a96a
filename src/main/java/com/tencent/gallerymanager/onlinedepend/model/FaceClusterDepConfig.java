/*
 * Single shared config for the face cluster module. It binds the base class to this module name
 * and to its work and update config file names, and exposes where the module's model files sit.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;

public class FaceClusterDepConfig extends BaseDepConfig {

    public static final String MODULE_NAME = "facecluster";
    public static final int PROJECT_VERSION = 4;
    private static final String WORK_CONFIG = "facecluster_work";
    private static final String UPDATE_CONFIG = "facecluster_update";

    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to other
     * threads.
     */
    private static volatile FaceClusterDepConfig sInstance;


    private FaceClusterDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }

    /**
     * For example, the app data directory followed by facecluster/facecluster/models/.
     */
    public static String getModelDir() {
        return FileUtils.getAppDataDir() + MODULE_NAME + File.separator + MODULE_NAME + File.separator + "models" + File.separator;
    }

    public static FaceClusterDepConfig instance() {
        if (sInstance == null) {
            synchronized (FaceClusterDepConfig.class) {
                if (sInstance == null) {
                    sInstance = new FaceClusterDepConfig();
                }
            }
        }
        return sInstance;
    }
}
