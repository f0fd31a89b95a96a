// Stand-in for the crash-reporting SDK's config.
package app.lib.crash.report;

public class CrashConfig {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
