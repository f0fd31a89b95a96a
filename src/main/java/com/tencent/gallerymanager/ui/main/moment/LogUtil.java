/*
 * Static wrappers that forward a tagged debug or error message to ColorLogKt.
 */
package com.tencent.gallerymanager.ui.main.moment;

import app.colorlog.ColorLogKt;

/**
 * 日志工具类
 */
public class LogUtil {

    public static void logDebug(String tag, String msg) {
        ColorLogKt.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        ColorLogKt.error(tag, msg);
    }
}
