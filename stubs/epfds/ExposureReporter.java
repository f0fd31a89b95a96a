// Stand-in for the feeds SDK's exposure reporter (epfds.ExposureReporter): no report server here; exposures go to the log.
package epfds;

import android.util.Log;

public class ExposureReporter {
    private static final ExposureReporter INSTANCE = new ExposureReporter();

    public static ExposureReporter getInstance() {
        return INSTANCE;
    }

    public void reportExposure(int pid, String packageName) {
        Log.d("ExposureReporter", "exposure " + pid + " " + packageName);
    }
}
