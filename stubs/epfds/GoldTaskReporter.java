// Stand-in for the feeds SDK's gold-task reporter (epfds.GoldTaskReporter): no gold server here; events go to the log.
package epfds;

import android.util.Log;

public class GoldTaskReporter {
    private final int pid;

    private GoldTaskReporter(int pid) {
        this.pid = pid;
    }

    public static GoldTaskReporter get(int pid) {
        return new GoldTaskReporter(pid);
    }

    public void reportInstalled(String packageName) {
        Log.d("GoldTaskReporter", "installed " + pid + " " + packageName);
    }

    public void reportOpened(String packageName) {
        Log.d("GoldTaskReporter", "opened " + pid + " " + packageName);
    }
}
