/*
 * Holds the single online-dependency config for the pag module. Its private constructor sets the
 * inherited module name and the work and update config file names.
 */
package com.tencent.gallerymanager.onlinedepend.model;

/**
 * 动画模块的在线依赖配置
 *
 */
public class PAGDepConfig extends BaseDepConfig {
    //project版本
    public static final int PROJECT_VERSION = 1;

    public static final String MODULE_NAME = "pag";
    private static final String WORK_CONFIG = "pag_work";
    private static final String UPDATE_CONFIG = "pag_update";

    private static volatile PAGDepConfig sInstance = null;

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance; volatile publishes it fully built.
     */
    public static PAGDepConfig instance() {
        if (null == sInstance) {
            synchronized (PAGDepConfig.class) {
                if (null == sInstance) {
                    sInstance = new PAGDepConfig();
                }
            }
        }
        return sInstance;
    }

    private PAGDepConfig() {
        mModule = MODULE_NAME;
        mWorkConfigFileName = WORK_CONFIG;
        mUpdateConfigFileName = UPDATE_CONFIG;
    }
}
