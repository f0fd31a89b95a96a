/*
 * Single shared config for the flutter module, binding the base class to this module name and to
 * its work and update config file names, and holding its version constants.
 */
package com.tencent.gallerymanager.onlinedepend.model;

public class FlutterDepConfig extends BaseDepConfig {

    public static final String MODULE_NAME = "flutter";
    public static final int PROJECT_VERSION = 4;
    public static final int FLUTTER_JAR_VERSION = 12;
    private static final String WORK_CONFIG = "flutter_work";
    private static final String UPDATE_CONFIG = "flutter_update";

    /**
     * Double-checked locking in instance(); volatile makes the fully constructed instance visible
     * to other threads.
     */
    private static volatile FlutterDepConfig sInstance;

    private FlutterDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }

    public static FlutterDepConfig instance() {
        if (sInstance == null) {
            synchronized (FlutterDepConfig.class) {
                if (sInstance == null) {
                    sInstance = new FlutterDepConfig();
                }
            }
        }
        return sInstance;
    }
}
