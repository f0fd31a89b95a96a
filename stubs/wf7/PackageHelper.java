// Stand-in for the Wi-Fi SDK's package helper (wf7, shrunk package): the packages of the running app processes.
package wf7;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageHelper {
    public static Set<String> getRunningPackages(Context context) {
        Set<String> set = new HashSet<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pkgList != null) {
                    for (String p : info.pkgList) {
                        set.add(p);
                    }
                }
            }
        }
        return set;
    }
}
