package com.tencent.gallerymanager.util;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * dp to pixel conversions, rounded to the nearest pixel. The forms without a context use the
 * application context.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dip2px(float dpValue) {
        return dpToPx(AppContextHolder.appContext, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }
}
