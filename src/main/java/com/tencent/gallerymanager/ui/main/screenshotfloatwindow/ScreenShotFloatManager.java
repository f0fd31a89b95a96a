/*
 * Keeps at most one screenshot float view attached to the window manager, through a lazily created
 * singleton. show replaces any current view with a new one for the given path and fades it in.
 * dismissForPath removes the view only if its path matches, and refreshPreview reloads the current
 * view's preview. All three share the floatView field.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow;

import android.content.Context;
import android.view.WindowManager;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 截屏分享悬浮窗管理器
 */

public class ScreenShotFloatManager {
    private ScreenShotFloatView floatView = null;
    private Context appContext = AppContextHolder.context;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private volatile static ScreenShotFloatManager instance = null;

    private ScreenShotFloatManager() {
    }

    public static ScreenShotFloatManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShotFloatManager.class) {
                if (instance == null) {
                    instance = new ScreenShotFloatManager();
                }
            }
        }
        return instance;
    }

    public void show(String path) {
        WindowManager manager = (WindowManager) appContext.getApplicationContext().getSystemService("window");
        // Removing the old view first means a second screenshot replaces the first instead of
        // stacking overlays.
        if (floatView != null) {
            if (manager != null) {
                manager.removeView(floatView);
            }
            floatView = null;
        }
        if (floatView == null && manager != null) {
            floatView = new ScreenShotFloatView(appContext, path);
            manager.addView(floatView, floatView.getLayoutParams());
            floatView.fadeIn();
        }
    }

    public void dismissForPath(String path) {
        // A late dismiss for an earlier screenshot's path leaves a newer view in place.
        if (floatView == null || !floatView.getPath().equals(path)) {
            return;
        }
        WindowManager manager = (WindowManager) appContext.getApplicationContext().getSystemService("window");
        if (manager != null) {
            manager.removeView(floatView);
        }
        floatView = null;
    }

    public void refreshPreview() {
        if (floatView != null) {
            floatView.loadPreview();
        }
    }
}
