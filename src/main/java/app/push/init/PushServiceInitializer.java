/*
 * Entry point for push setup that passes the application and a built PushConfig straight to the
 * init method of the DorveRaMgr singleton.
 */
package app.push.init;

import android.app.Application;

import app.push.base.PushConfig;
import dorvera.DorveRaMgr;

/**
 * Push服务初始化入口
 */
public class PushServiceInitializer {

    /**
     * 初始化方法
     */
    public static void initialize(Application application, PushConfig config) {
        DorveRaMgr.getInstance().init(application, config);
    }
}
