package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘显示状态监听的工具
 */
public class KeyboardVisibility {
    public interface KeyboardListener {
        /**
         * called after keyboard visibility has changed
         * @param keyboardHeight keyboard height in pixels
         * @param isShown  true if keyboard is shown, otherwise false
         */
        void onKeyboardChanged(int keyboardHeight, boolean isShown);
    }

    /**
     * @param activity activity with root layout, which will be used for detecting keyboard visibility
     * @param listener 键盘变化监听
     */
    public static void observeKeyboard(final Activity activity, final KeyboardListener listener) {
        // Registered on the decor view and never removed. It runs on every global layout but
        // reports only height changes.
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 makes the first layout always report.
            int lastKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int windowHeight = r.bottom - r.top;
                int rootViewHeight = root.getHeight();
                // Decor height minus visible frame height. It may be nonzero with no keyboard, so
                // shown/hidden is decided by ratio instead.
                int keyboardHeight = rootViewHeight - windowHeight;
                if (lastKeyboardHeight != keyboardHeight) {
                    double heightRate = (double) windowHeight / (double) rootViewHeight;
                    // Visible height over 80% means hidden. Root 2000 with visible 1200 gives 0.6:
                    // shown, height 800.
                    boolean isHide = heightRate > 0.8;
                    listener.onKeyboardChanged(keyboardHeight, !isHide);
                }
                lastKeyboardHeight = keyboardHeight;
            }
        });
    }
}
