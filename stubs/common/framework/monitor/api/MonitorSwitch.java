// Stand-in for the maker's performance-monitor SDK switch: there is no monitor here, so starting and stopping it changes nothing.
package common.framework.monitor.api;

import android.content.Context;

public final class MonitorSwitch {
    private MonitorSwitch() {
    }

    public static void start(Context context) {
    }

    public static void stop() {
    }
}
