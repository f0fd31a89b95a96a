// Stand-in for the push core's activity helper (com.tencent.qqpimsecure.pushcore.common.util.ActivityManagerUtil).
package com.tencent.qqpimsecure.pushcore.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityManagerUtil {
    /** The top task, or null when it cannot be read. */
    public static ActivityManager.RunningTaskInfo getCurrentApp(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
        } catch (Throwable e) {
            return null;
        }
    }
}
