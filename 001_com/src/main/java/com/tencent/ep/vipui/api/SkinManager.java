package com.tencent.ep.vipui.api;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Gives the context whose resources the VIP screens draw with. The skin's resources ship inside
 * the app, so the skin context is the application context, and a wrapped context is the one given.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public static SkinManager get() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContextHolder.appContext;
    }

    public Context getSkinContext() {
        return AppContextHolder.appContext;
    }

    public Context getAppContext() {
        return AppContextHolder.appContext;
    }

    public Context getHostContext() {
        return AppContextHolder.appContext;
    }

    public Context getContext(Context context) {
        return context;
    }

    public Context getSkinContext(Context context) {
        return context;
    }

    public Context wrapContext(Context context) {
        return context;
    }
}
