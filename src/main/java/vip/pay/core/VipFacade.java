/*
 * Static shortcuts onto the VipManager singleton: init stores the context, app info and UI
 * provider, and setLogEnabled sets its log flag.
 */
package vip.pay.core;

import android.content.Context;

public class VipFacade {

	public static void init(final Context context, final AppInfo2 ai, final UiProvider vm) {
		VipManager.getInstance().init(context, ai, vm);
	}
	
	public static void setLogEnabled(final boolean enabled) {
		VipManager.getInstance().setLogEnabled(enabled);
	}
}
