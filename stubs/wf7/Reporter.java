// Stand-in for the Wi-Fi SDK's event reporter (wf7, shrunk package): no report server here; the event id goes to the log.
package wf7;

import android.util.Log;

public class Reporter {
    public static void report(int eventId) {
        Log.i("WifiSdk", "report " + eventId);
    }
}
