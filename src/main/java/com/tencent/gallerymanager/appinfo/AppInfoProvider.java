package com.tencent.gallerymanager.appinfo;

import android.content.Context;

/**
 * 给 SDK 和启动任务提供的 Context：统一取 Application 级别的 Context，避免持有页面。
 */
public class AppInfoProvider {

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static Context get(Context context) {
        return getAppContext(context);
    }

    public static Context getContext(Context context) {
        return getAppContext(context);
    }

    public static Context wrapContext(Context context) {
        return getAppContext(context);
    }
}
