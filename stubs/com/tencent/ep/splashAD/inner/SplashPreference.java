// Stand-in for the splash SDK's settings (com.tencent.ep.splashAD.inner.SplashPreference): last location and preload time.
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.content.SharedPreferences;

import common.foundation.platform.app.base.context.AppContextHolder;

public class SplashPreference {
    private static final SplashPreference INSTANCE = new SplashPreference();

    public static SplashPreference getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("ep_splash_ad", Context.MODE_PRIVATE);
    }

    public String getLat() {
        return prefs().getString("lat", null);
    }

    public void setLat(String lat) {
        prefs().edit().putString("lat", lat).apply();
    }

    public String getLng() {
        return prefs().getString("lng", null);
    }

    public void setLng(String lng) {
        prefs().edit().putString("lng", lng).apply();
    }

    public long getPreloadTime() {
        return prefs().getLong("preload_time", 0L);
    }

    public void setPreloadTime(long time) {
        prefs().edit().putLong("preload_time", time).apply();
    }
}
