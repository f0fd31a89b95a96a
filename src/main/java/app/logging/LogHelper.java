package app.logging;

import com.tencent.ailenhu.feedbackassist.fg.FeedbackConfig;

/**
 * Both methods ignore their tag and message arguments, so callers may pass any strings.
 */
public class LogHelper {
    // Output is disabled; only the debug flag is queried.
    public static void logInfo(String tag, String message) {
        FeedbackConfig.getInstance().isDebuggable();
    }

    // Output is disabled; only the debug flag is queried.
    public static void logWarning(String tag, String message) {
        FeedbackConfig.getInstance().isDebuggable();
    }
}
