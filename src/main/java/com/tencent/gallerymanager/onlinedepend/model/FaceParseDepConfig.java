/*
 * Single shared config for the portrait parse module. It binds the base class to this module name
 * and to its work and update config file names, and exposes where its model files sit.
 */
package com.tencent.gallerymanager.onlinedepend.model;

import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;

public class FaceParseDepConfig extends BaseDepConfig {
    public static final String MODULE_NAME = "portraitparse";
    public static final int PROJECT_VERSION = 1;

    private static final String WORK_CONFIG = "portraitparse_work";
    private static final String UPDATE_CONFIG = "portraitparse_update";

    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to other
     * threads.
     */
    private static volatile FaceParseDepConfig sInstance;

    private FaceParseDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }

    public static FaceParseDepConfig instance() {
        if (sInstance == null) {
            synchronized (FaceParseDepConfig.class) {
                if (sInstance == null) {
                    sInstance = new FaceParseDepConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * For example, the app data directory followed by portraitparse/portraitparse/models/.
     */
    public static String getModelDir() {
        return FileUtils.getAppDataDir() + MODULE_NAME + File.separator + MODULE_NAME + File.separator + "models" + File.separator;
    }
}
