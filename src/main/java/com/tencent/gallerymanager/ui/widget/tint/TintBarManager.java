package com.tencent.gallerymanager.ui.widget.tint;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of an activity: the window draws under a transparent status bar and a
 * view of the bar's height at the top of the decor view shows the tint (a colour or a drawable).
 * Light tints switch the status bar icons to dark.
 */
public class TintBarManager {
    private final Activity activity;
    private final View statusBarView;
    private final Config config;
    private boolean statusBarTintEnabled;

    /** Sizes of the system bars in pixels. */
    public static class Config {
        private final int statusBarHeight;
        private final int navigationBarHeight;

        Config(Context context) {
            statusBarHeight = dimen(context.getResources(), "status_bar_height");
            navigationBarHeight = isNavBarSupported(context) ? dimen(context.getResources(), "navigation_bar_height") : 0;
        }

        private static int dimen(Resources resources, String name) {
            int id = resources.getIdentifier(name, "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }

    public TintBarManager(Activity activity) {
        this.activity = activity;
        this.config = new Config(activity);
        statusBarView = new View(activity);
        statusBarView.setVisibility(View.GONE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.getStatusBarHeight());
        params.gravity = android.view.Gravity.TOP;
        decor.addView(statusBarView, params);
        // The bar covers only the room the window gives the status bar: none where it has none.
        statusBarView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                android.view.WindowInsets insets = v.getRootWindowInsets();
                int top = insets == null ? config.getStatusBarHeight() : insets.getSystemWindowInsetTop();
                if (v.getLayoutParams().height != top) {
                    v.getLayoutParams().height = top;
                    v.requestLayout();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public Config getConfig() {
        return config;
    }

    /** Whether the device shows an on-screen navigation bar. */
    public static boolean isNavBarSupported(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** Turns the status bar tint on (the window draws under a transparent status bar) or off. */
    public void setEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        Window window = activity.getWindow();
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    /** The navigation bar is never tinted here. */
    public boolean isNavBarTintEnabled() {
        return false;
    }

    /**
     * @param resId   a colour or drawable resource shown behind the status bar
     * @param isLight true for a light tint: the status bar icons turn dark
     */
    public void setStatusBarTint(int resId, boolean isLight) {
        statusBarView.setBackground(activity.getResources().getDrawable(resId, activity.getTheme()));
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public void setVisible(boolean visible) {
        statusBarView.setVisibility(visible && statusBarTintEnabled ? View.VISIBLE : View.GONE);
    }

    /** Perceived brightness above the middle (ITU-R BT.601 weights). */
    public boolean isLightColor(int color) {
        if (Color.alpha(color) < 128) {
            return true;
        }
        double luma = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luma > 160;
    }
}
