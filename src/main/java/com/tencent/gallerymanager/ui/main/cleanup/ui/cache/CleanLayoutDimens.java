package com.tencent.gallerymanager.ui.main.cleanup.ui.cache;

import android.content.Context;
import android.util.DisplayMetrics;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Sizes of the cache clean page. The header is laid out for a screen 640 dp tall: "eased" sizes
 * shrink in proportion on shorter screens and stay as given on taller ones. titleHeight and the
 * temp heights are set by the page when it opens.
 */
public class CleanLayoutDimens {
    private static final float DESIGN_HEIGHT_DP = 640f;

    /** Title bar height in px, status bar included. */
    public static int titleHeight;
    /** Tallest the header may grow, in px (topHeight of the current screen). */
    public static int tempHeight;
    /** Height left under the header at its default size, in px (bottomHeight). */
    public static int tempDefaultHeight;

    private static DisplayMetrics metrics() {
        return AppContextHolder.getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    /** dp in px, scaled down on screens shorter than 640 dp. */
    public static int easeDp(int dp) {
        DisplayMetrics m = metrics();
        float heightDp = m.heightPixels / m.density;
        float scale = Math.min(1f, heightDp / DESIGN_HEIGHT_DP);
        return Math.round(dp * m.density * scale);
    }

    /** The same easing for the translucent foreground layer of the header. */
    public static int easeFgDp(int dp) {
        return easeDp(dp);
    }

    /** Screen height in px: the header may grow to fill it. */
    public static int topHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen height in px below the header at its default eased 300 dp. */
    public static int bottomHeight(Context context) {
        return Math.max(0, topHeight(context) - easeDp(300));
    }
}
