package app.inspector;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断当前进程是否要跳过View挂钩：只在主进程（有界面的进程）挂钩
 */
class HookGuard {

    static boolean shouldSkip(Context context) {
        if (context == null) {
            return true;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return !context.getPackageName().equals(info.processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
