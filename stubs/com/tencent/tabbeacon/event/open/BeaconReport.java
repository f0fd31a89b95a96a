// Stand-in for the Beacon analytics SDK (TAB's copy): plain, no analytics server here, so nothing is sent.
package com.tencent.tabbeacon.event.open;

import android.util.Log;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    /** Logs the event; the result says it was not sent. */
    public EventResult report(BeaconEvent event) {
        Log.d("BeaconReport", "not sent: " + event.code + " " + event.params);
        return new EventResult(false);
    }
}
