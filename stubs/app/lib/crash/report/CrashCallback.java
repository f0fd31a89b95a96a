// Stand-in for the crash-reporting SDK's callback: the hooks the app hands to CrashReporter.init.
package app.lib.crash.report;

public interface CrashCallback {
    String getCrashExtraMessage(boolean isNativeCrash, String eventName, String errorMsg, String crashFile,
                                int crashCount, long timeNow);

    void onCrashHandleStart(boolean isNativeCrash);

    boolean onCrashHandleEnd(boolean isNativeCrash);

    boolean onCrashSaving(boolean isNativeCrash, String eventName, String errorMsg, String crashFile, int crashCount,
                          long timeNow, String mergedFiles, String sdCardSize, String sdCardFree, String crashExtra);

    byte[] getCrashExtraData(boolean isNativeCrash, String eventName, String errorMsg, String crashFile,
                             int crashCount, long timeNow);
}
