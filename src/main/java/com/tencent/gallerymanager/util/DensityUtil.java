package com.tencent.gallerymanager.util;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * dp to pixel conversions, rounded to the nearest pixel (see {@link DisplayUtils}). The forms
 * without a context use the application context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtils.dpToPx(context, dpValue);
    }

    public static int dip2px(float dpValue) {
        return DisplayUtils.dpToPx(AppContextHolder.appContext, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return DisplayUtils.dpToPx(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return DisplayUtils.dpToPx(context, dpValue);
    }

    public static int dp2px(float dpValue) {
        return DisplayUtils.dpToPx(AppContextHolder.appContext, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return DisplayUtils.dpToPx(context, dpValue);
    }

    public static int dpToPx(float dpValue) {
        return DisplayUtils.dpToPx(AppContextHolder.appContext, dpValue);
    }
}
