/*
 * Holds the single online-dependency config for the opencv module. The private constructor fills
 * the inherited module name and the work and update config file names.
 */
package com.tencent.gallerymanager.onlinedepend.model;

/**
 * OpenCV模块的在线依赖配置
 *
 */
public class OpenCVDepConfig extends BaseDepConfig {
    //project版本
    public static final int PROJECT_VERSION = 1;

    public static final String MODULE_NAME = "opencv";
    private static final String WORK_CONFIG = "opencv_work";
    private static final String UPDATE_CONFIG = "opencv_update";

    private static volatile OpenCVDepConfig sInstance = null;

    /**
     * Uses double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the volatile field lets other threads see only a fully built object.
     */
    public static OpenCVDepConfig instance() {
        if (null == sInstance) {
            synchronized (OpenCVDepConfig.class) {
                if (null == sInstance) {
                    sInstance = new OpenCVDepConfig();
                }
            }
        }
        return sInstance;
    }

    private OpenCVDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }
}
