/*
 * Process-wide holder of the SDK's application context, host configuration, UI provider and log
 * flag, created lazily through a holder class. init must run before appContext, appInfo or
 * uiProvider are read; until then they are null, and resolveContext falls back to its argument.
 */
package vip.pay.core;

import android.content.Context;
import android.text.TextUtils;

import app.service.ServiceManager;
import app.service.contract.EventReporter;

import com.tencent.midas.api.APMidasPayAPI;

public class VipManager {
    private Context appContext;
    private boolean logEnabled;
    public AppInfo2 appInfo;
    public UiProvider uiProvider;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE, thread-safely, on the first
     * getInstance call, without explicit locking.
     */
    private static final class SingletonHolder {
		private static final VipManager INSTANCE = new VipManager();
	}

    private VipManager() {
    }

	public static VipManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Returns the stored context once init has run, otherwise the caller's fallback, which may
	 * itself be null.
	 */
	public Context resolveContext(final Context defaultContext) {
		return (appContext != null) ? appContext : defaultContext;
	}

	public void init(final Context context, final AppInfo2 ai, final UiProvider vm) {
		// Keeping the application context means a passed Activity is not retained; if
		// getApplicationContext returns null, the given context is stored instead.
		appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		appInfo = ai;
		uiProvider = vm;
		// setPath is called only when the package name is neither null nor empty, so hosts may
		// leave it blank.
		if (!TextUtils.isEmpty(appInfo.getPackageName())) {
			APMidasPayAPI.setPath(appInfo.getPackageName());
		}
		// The init event is reported on every call, so calling init twice reports twice and
		// overwrites the stored context, app info and provider.
		ServiceManager.getService(EventReporter.class).reportEventWithLabel("VIP", "epvp", "2.6.0");
	}

    public boolean isLogEnabled() {
    	return logEnabled;
    }
    
    public Context getAppContext() {
    	return appContext;
    }

    public void setLogEnabled(final boolean enabled) {
		logEnabled = enabled;
	}
}
