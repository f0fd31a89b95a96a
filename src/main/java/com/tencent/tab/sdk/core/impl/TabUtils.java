package com.tencent.tab.sdk.core.impl;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Small helpers of the TAB SDK: defaults for unset values, the log line prefix and the device form.
 */
public final class TabUtils {
    private TabUtils() {
    }

    public static <T> T getValueWithCheckNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String getTextWithCheckEmpty(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    public static int getIntWithCheckPositive(int value, int defaultValue) {
        return value > 0 ? value : defaultValue;
    }

    /** "[environment|appId|sceneId|guid] subLog". */
    public static String buildLogContent(Object environment, String appId, String sceneId, String guid, String subLog) {
        return "[" + environment + "|" + appId + "|" + sceneId + "|" + guid + "] " + subLog;
    }

    /** Whether the device is a tablet (large screen layout). */
    public static boolean isPad() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
