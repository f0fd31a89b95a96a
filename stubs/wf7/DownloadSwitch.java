// Stand-in for the Wi-Fi SDK's cloud switch for auto-started downloads (wf7, shrunk package): no cloud config here, so it is never switched off.
package wf7;

public class DownloadSwitch {
    public static boolean isAutoStartDisabled() {
        return false;
    }
}
