// Stand-in for the ad SDK's manager (plain: the SDK is not available here, so it never initializes and no ad loads).
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.managers.plugin.PM;
import com.qq.e.comm.managers.setting.SM;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GDTADManager {
    public static final Executor INIT_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final GDTADManager INSTANCE = new GDTADManager();
    private Context appContext;
    private String appId;
    private final APPStatus appStatus = new APPStatus();
    private final PM pm = new PM();
    private final SM sm = new SM();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the context; returns false because there is no ad SDK to start. */
    public boolean initWith(Context context, String appId) {
        appContext = context.getApplicationContext();
        this.appId = appId;
        return false;
    }

    public boolean isInitialized() {
        return false;
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The plugin manager; it has no ad plugin to load. */
    public PM getPM() {
        return pm;
    }

    public SM getSM() {
        return sm;
    }

    public APPStatus getAppStatus() {
        return appStatus;
    }

    /** The app id handed to initWith. */
    public class APPStatus {
        public String getAPPID() {
            return appId;
        }
    }
}
