// Stand-in for the Wi-Fi SDK's resume hook (wf7, shrunk package): the SDK's location/Wi-Fi re-checks on resume are not here.
package wf7;

import android.app.Activity;

public class ResumeHelper {
    public static void onResume(Activity activity) {
    }
}
