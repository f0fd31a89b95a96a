/*
 * Sends the user to the device's auto-start settings and reads whether this app's auto-start
 * operation is allowed. startMiuiAutoStart first tries the security-center app's auto-start
 * management activity. If that launch throws, it opens the same app's launcher entry instead.
 * After a launch returns, it shows a GuideOverlayToast with the animation that matches that
 * screen. Each start and each failure is reported to ReportFacade under event 80154 with its own
 * code (10, 11, 12). getMiuiAutoStartState works on its own: it asks AppOpsManager by reflection
 * and maps the mode to 0, -1 or 2.
 */
package com.tencent.gallerymanager.autostart2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * AppOpsManager exists only from API 19, and getMiuiAutoStartState checks the runtime level itself
 * before touching it.
 */
@TargetApi(19)
public class MiuiAutoStart {

    /**
     * Both launches use requestCode, so the caller's onActivityResult sees the user come back. The
     * overlay is shown only after a launch call returned without throwing.
     */
    public static void startMiuiAutoStart(Activity activity, int requestCode) {
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                28, 1, ReportKeys.buildCompactKey(4,
                        10, "start")));
        try {
            // If this throws, for example ActivityNotFoundException when the component is absent,
            // the catch reports code 11 with the message and moves to the fallback.
            startAutoStartManagement(activity, requestCode);
            Bundle bundle = new Bundle();
            // mi_one_step goes with the direct management screen; mi_three_step goes with the
            // launcher-entry fallback below.
            bundle.putInt("RAW_ID", R.raw.mi_one_step);
            bundle.putString("TITLE", AppContextHolder.appContext.getString(R
                    .string.vivo_open_auto_startup_title));
            GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
        } catch (Throwable e) {
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                    28, 1, ReportKeys.buildCompactKey(4,
                            11, e.getMessage())));
            try {
                // A failure here is reported with code 12 and is not rethrown, so the caller gets
                // no signal that both launches failed.
                startMiuiSecurityCenter(activity, requestCode);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.mi_three_step);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R
                        .string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
            } catch (Throwable e2) {
                e2.printStackTrace();
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                12, e2.getMessage())));
            }
        }
    }


    /**
     * 返回状态：
     * 0: 自启开关已打开 或 系统版本低于API 19          <br/>
     * -1: 自启开关被关闭                           <br/>
     *
     * @return 2: 无法获取信息
     */
    public static int getMiuiAutoStartState() {
        // 2 means unknown, and it is also the value when anything below throws.
        int miuiAutoStartState = 2;//默认是未知状态
        try {
            // Below API 19 there is no AppOpsManager to ask, so the state is reported as 0 (on)
            // rather than unknown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //低于API 19无法检测，返回0
                miuiAutoStartState = 0;
                return miuiAutoStartState;
            }
            AppOpsManager mAppOpsManager = (AppOpsManager) AppContextHolder.appContext
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = AppContextHolder.appContext.getApplicationInfo();
            String packageName = AppContextHolder.appContext.getApplicationContext().getPackageName();
            int targetUID = applicationInfo.uid;
            // OP_AUTO_START is not a public AppOpsManager constant, so the field and
            // checkOpNoThrow(int, int, String) are both found by reflection. Where the field does
            // not exist, getDeclaredField throws and the result becomes 2.
            Class localClass = Class.forName(AppOpsManager.class.getName());
            Method checkOp = localClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field field = localClass.getDeclaredField("OP_AUTO_START");
            // The field is static, so getInt ignores the object passed in.
            int tempOP_AUTO_START = field.getInt(Integer.class);
            // checkOpNoThrow returns a mode instead of throwing. For example, MODE_ALLOWED (0)
            // gives 0, MODE_IGNORED (1) gives -1, and MODE_ERRORED or MODE_DEFAULT gives 2.
            int miuiCheckResult = (Integer) checkOp.invoke(mAppOpsManager, new Object[]{tempOP_AUTO_START, targetUID,
                    packageName});
            switch (miuiCheckResult) {
                case AppOpsManager.MODE_ALLOWED:
                    miuiAutoStartState = 0;
                    break;
                case AppOpsManager.MODE_IGNORED:
                    miuiAutoStartState = -1;
                    break;
                default:
                    miuiAutoStartState = 2;
                    break;
            }
        } catch (Throwable e) {
            miuiAutoStartState = 2;
        }
        return miuiAutoStartState;
    }


    /**
     * 打开MIUI安全中心的自启动管理界面
     */
    private static void startAutoStartManagement(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // The explicit component fails with an exception when the security-center app or this
        // activity is absent, which is what triggers the caller's fallback.
        ComponentName comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart" +
                ".AutoStartManagementActivity");
        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 打开MIUI安全中心的启动界面
     */
    private static void startMiuiSecurityCenter(Activity activity, int requestCode) {
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.miui.securitycenter");
        activity.startActivityForResult(launchIntent, requestCode);
    }
}
