/*
 * Keeps a process-wide context and switch provider in static fields. init stores whatever
 * SysProxyManager.attach returns for the given context and flag, and registerCallback hands a
 * ProxyInvoker to the same manager. isEnabled and isDebug defer to the switch provider when one is
 * set and otherwise default to enabled and not debug.
 */
package app.switches;

import android.app.Application;
import android.content.Context;

import epsysproxy.SysProxyManager;

public class ContextHolder {

    static Context context;

    public static Application getApplication() {
        // Returns null before init, or when the application context is not an Application.
        if (context != null) {
            Context appCtx = context.getApplicationContext();
            if (appCtx != null && appCtx instanceof Application) {
                return (Application) appCtx;
            }
        }
        return null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Value holder with a lock flag that ProxyInvoker calls return or receive.
     */
    public static class Slot {
        public Object value = null;
        public boolean locked = false;
    }

    static SwitchProvider switchProvider;

    public static boolean isEnabled() {
        return switchProvider != null ? switchProvider.isEnabled() : true;
    }

    public static boolean isDebug() {
        return switchProvider != null ? switchProvider.isDebug() : false;
    }

    public static void setSwitchProvider(SwitchProvider switchProvider) {
        ContextHolder.switchProvider = switchProvider;
    }

    public static void registerCallback(ProxyInvoker callback) {
        SysProxyManager.getInstance().registerInvoker(callback);
    }

    public static void init(Context context, long flag) {
        ContextHolder.context = SysProxyManager.getInstance().attach(context, flag);
    }
}
