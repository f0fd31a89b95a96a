package com.tencent.gallerymanager.ui.components.systembar;

import android.app.Activity;

import com.tencent.gallerymanager.ui.widget.tint.TintBarManager;

/**
 * The system bars a full-screen viewer lays its bars out around, on the app's TintBarManager:
 * the status bar is always there; the navigation bar only where the device shows one on screen.
 */
public class SystemBarHelper extends TintBarManager {
    private final Activity activity;

    public SystemBarHelper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean hasStatusBar() {
        return getConfig().getStatusBarHeight() > 0;
    }

    public boolean hasNavigationBar() {
        return isNavBarSupported(activity) && getConfig().getNavigationBarHeight() > 0;
    }
}
