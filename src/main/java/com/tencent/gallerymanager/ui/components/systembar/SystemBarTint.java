package com.tencent.gallerymanager.ui.components.systembar;

import android.app.Activity;

import com.tencent.gallerymanager.ui.widget.tint.TintBarManager;

/**
 * The system bar tint as the older screens drive it, on the app's TintBarManager: the status bar
 * tint can always be switched (the app runs on API 21 and up, where the window draws the bar
 * backgrounds), the navigation bar counts only where the device shows one on screen.
 */
public class SystemBarTint extends TintBarManager {
    private final Activity activity;

    public SystemBarTint(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean isStatusBarAvailable() {
        return true;
    }

    public boolean isNavigationBarAvailable() {
        return isNavBarSupported(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * TintBarManager never tints the navigation bar; only its colour behind the content is kept
     * (the window's own).
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        if (!enabled) {
            activity.getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
        } else {
            activity.getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /** A colour resource behind the status bar; its icons turn dark on a light colour. */
    public void setTintResource(int colorRes) {
        setStatusBarTint(colorRes, isLightColor(activity.getResources().getColor(colorRes)));
    }
}
