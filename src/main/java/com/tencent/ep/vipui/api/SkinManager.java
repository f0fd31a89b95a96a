package com.tencent.ep.vipui.api;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Gives the context whose resources the VIP screens draw with. The skin's resources ship inside
 * the app, so the skin context is the application context, and a wrapped context is the one given.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    /** Host hooks of the VIP screens; unset hooks are null and the screens skip them. */
    public final Callbacks callbacks = new Callbacks();

    /** Host callback for a tapped protocol link (e.g. 《会员用户协议》) in ProtocolCheckDialog. */
    public interface ProtocolClickListener {
        void onProtocolClick(String linkText);
    }

    public static class Callbacks {
        private ProtocolClickListener protocolClickListener;

        public ProtocolClickListener getProtocolClickListener() {
            return protocolClickListener;
        }

        public void setProtocolClickListener(ProtocolClickListener listener) {
            this.protocolClickListener = listener;
        }
    }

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
