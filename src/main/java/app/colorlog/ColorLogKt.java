/*
 * Top-level logging shortcuts. Each function rejects a null tag or message, then forwards both to
 * the shared ColorLogger singleton with the matching level constant, so callers never pass numeric
 * levels themselves.
 */
package app.colorlog;

import app.colorlog.core.ColorLogger;

import kotlin.jvm.internal.Intrinsics;

public final class ColorLogKt {
    public static final void debug(String tag, String message) {
        // These checks throw before ColorLogger is reached, so a null tag or message is never
        // buffered or written.
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        ColorLogger colorLogger = ColorLogger.INSTANCE;
        colorLogger.log(colorLogger.getDebugLevel(), tag, message);
    }

    public static final void error(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        ColorLogger colorLogger = ColorLogger.INSTANCE;
        colorLogger.log(colorLogger.getErrorLevel(), tag, message);
    }

    public static final void info(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        ColorLogger colorLogger = ColorLogger.INSTANCE;
        colorLogger.log(colorLogger.getInfoLevel(), tag, message);
    }

    public static final void warning(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        ColorLogger colorLogger = ColorLogger.INSTANCE;
        // The function is named warning, but it uses the WARN level code (2).
        colorLogger.log(colorLogger.getWarnLevel(), tag, message);
    }
}
