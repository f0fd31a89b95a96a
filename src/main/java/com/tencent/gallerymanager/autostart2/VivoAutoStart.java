/*
 * Reads and opens this app's background-start ("auto-start") permission on devices that have the
 * security app and, optionally, a separate permission-manager app. Every path first parses the
 * security app's versionName. Exactly 2.0 uses the legacy forbid-list query and the launcher
 * entry. Other versions read either the permission-manager provider or the forbid list, and major
 * 4 and above first tries a per-app permission screen. startVivoAutoStart falls back to plainer
 * screens when a launch throws, stores in PrefStore which kind of page opened, shows a guide
 * overlay and returns a Result. The status methods return 0 for on, -1 for blocked and 2 for
 * unknown.
 */
package com.tencent.gallerymanager.autostart2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

public class VivoAutoStart {

    /**
     * This is the permission-manager app's table of background-start states. It is queried only
     * when that app is installed.
     */
    private static Uri bgStartAppsUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");

    /**
     * Tells the caller which screen opened: MAIN_PAGE for the security app's main or launcher
     * screen, PERMISSION_PAGE for the per-app permission screen, and FAIL when every attempt
     * threw.
     */
    public enum Result {
        MAIN_PAGE,//////////i管家主界面
        PERMISSION_PAGE,//////授权二级界面
        FAIL,
    }


    public static int getVivoAutoStartStatus() {
        // If the package lookup fails, the parse below fails too, both parts stay 0, and the
        // non-legacy query is used.
        String versionName = getIqooSecureVersion();
        // The split is on a literal dot. For example, "4.1.0" gives major 4 and minor 1.
        String[] versionItems = versionName.split("\\.");
        if (versionItems == null) {
            return 2;
        }
        int majorVersion = 0;
        int minorVersion = 0;
        try {
            majorVersion = Integer.valueOf(versionItems[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (versionItems.length >= 2) {
            try {
                minorVersion = Integer.valueOf(versionItems[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Only a parsed 2.0 takes the legacy path. For example, "2.1" or "3.0" goes to
        // getSecureBgStartStatus.
        if (majorVersion == 2 && minorVersion == 0) {
            return getSecureBgStartStatusLegacy(AppContextHolder.appContext);
        }
        return getSecureBgStartStatus(AppContextHolder.appContext);
    }

    /**
     * Returns the security app's versionName, or the initial value when getPackageInfo throws, for
     * example NameNotFoundException.
     */
    private static String getIqooSecureVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = AppContextHolder.appContext.getPackageManager().getPackageInfo("com.iqoo.secure", 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Routes by version. 2.0 opens the launcher entry. Major 4 or above tries the per-app page,
     * then the launcher entry. Every other version, including 3.x and unparsable ones, tries the
     * explicit MainActivity, then the launcher entry. Each failure is reported to ReportFacade
     * with its own code, 21 to 27.
     */
    public static Result startVivoAutoStart(Activity activity, int requestCode) {
        ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                28, 1, ReportKeys.buildCompactKey(4,
                        20, "start")));
        String versionName = getIqooSecureVersion();
        String[] versionItems = versionName.split("\\.");
        if (versionItems == null) {
            ////用旧的
            try {
                startIqooSecureApp(activity, requestCode);
                PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 0);
                Bundle bundle = new Bundle();
                // vivothreestep goes with every main or launcher launch; vivoonestep goes only
                // with the per-app page.
                bundle.putInt("RAW_ID", R.raw.vivothreestep);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                return Result.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                21, e.getMessage())));
                return Result.FAIL;
            }
        }
        int majorVersion = 0;
        int minorVersion = 0;
        try {
            majorVersion = Integer.valueOf(versionItems[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (versionItems.length >= 2) {
            try {
                // An unparsable minor is reported with code 22 and stays 0. For example, "2.beta"
                // gives major 2 and minor 0, so it takes the 2.0 branch.
                minorVersion = Integer.valueOf(versionItems[1]);
            } catch (Throwable e) {
                e.printStackTrace();
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                22, e.getMessage())));
            }
        }
        // Exactly 2.0 gets only the launcher entry; there is no explicit-component attempt first.
        if (majorVersion == 2 && minorVersion == 0) {
            try {
                startIqooSecureApp(activity, requestCode);
                PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.vivothreestep);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                return Result.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                23, e.getMessage())));
                return Result.FAIL;
            }
        }
        if (majorVersion >= 4) {
            try {
                //查看v4手机是否有效
                startSoftPermissionDetail(activity, requestCode);
                PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 1);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.vivoonestep);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                // PERMISSION_PAGE is returned only when startSoftPermissionDetail returned without
                // throwing.
                return Result.PERMISSION_PAGE;
            } catch (Throwable e) {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                24, e.getMessage())));
                try {
                    // If the per-app page fails, the launcher entry is tried next. When it
                    // succeeds, the result is MAIN_PAGE and the flag is 0.
                    startIqooSecureApp(activity, requestCode);
                    PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RAW_ID", R.raw.vivothreestep);
                    bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                    GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                    return Result.MAIN_PAGE;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                            28, 1, ReportKeys.buildCompactKey(4,
                                    25, e2.getMessage())));
                    return Result.FAIL;
                }
            }
        }
        // Reached for every major below 4 except exactly 2.0, for example 0, 1, 2.1 or 3.x.
        try {
            //"3.0"或其它
            startIqooMainActivity(activity, requestCode);
            PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 0);
            Bundle bundle = new Bundle();
            bundle.putInt("RAW_ID", R.raw.vivothreestep);
            bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
            GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
            return Result.MAIN_PAGE;
        } catch (Throwable e) {
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                    28, 1, ReportKeys.buildCompactKey(4,
                            26, e.getMessage())));
            try {
                // If the MainActivity component is missing, the launcher entry is tried. FAIL is
                // returned only when both launches throw.
                startIqooSecureApp(activity, requestCode);
                PrefStore.getInstance().putIntValue("V_P_P_O_N_1", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.vivothreestep);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                return Result.MAIN_PAGE;
            } catch (Throwable e2) {
                e2.printStackTrace();
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(
                        28, 1, ReportKeys.buildCompactKey(4,
                                27, e2.getMessage())));
                return Result.FAIL;
            }
        }
    }


    /**
     * 检测自启动状态
     *
     * @return 返回状态：
     * 2: 状态未知                                                         <br/>
     * 0: 已设置了开机自启                                                 <br/>
     * -1: 开关被关闭
     */
    public static int getVivoAutoStartStatusCompat() {
        // Follows the same version routing as getVivoAutoStartStatus, so both give the same answer
        // for the same device state.
        String versionName = getIqooSecureVersion();
        String[] versionItems = versionName.split("\\.");
        if (versionItems == null) {
            return 2;
        }
        int majorVersion = 0;
        int minorVersion = 0;
        try {
            majorVersion = Integer.valueOf(versionItems[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (versionItems.length >= 2) {
            try {
                minorVersion = Integer.valueOf(versionItems[1]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (majorVersion == 2 && minorVersion == 0) {
            return getSecureBgStartStatusLegacy(AppContextHolder.appContext);
        }
        return getSecureBgStartStatus(AppContextHolder.appContext);
    }


    /**
     * 后台启动权限检测，用于vivo的非2.0版本。
     * 返回状态说明：
     * 2: 状态未知                                                      <br/>
     * 0: 自启开关已打开                                                <br/>
     * -1: 自启开关被关闭
     */
    private static int getSecureBgStartStatus(Context context) {
        // When the permission-manager app is installed, its provider is the source of truth;
        // otherwise the security app's forbid list is read.
        if (isPermissionManagerInstalled(context)) {
            // Queries for this fixed package string rather than context.getPackageName().
            return queryPermissionManagerState(AppContextHolder.appContext, "com.tencent.gallerymanager");
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
                String selection = "pkgname=?";
                String[] selectionArgs = new String[]{"com.tencent.gallerymanager"};
                cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
                // In this path a matching row in forbidbgstartappslist yields -1. No row yields 0,
                // and a null cursor -1.
                if (cursor == null) {
                    return -1;
                }
                // Any matching row means blocked. For example, one row for the package gives -1.
                int count = cursor.getCount();
                if (count > 0) {
                    return -1;
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the provider gives 2. The finally block closes the cursor on
                // every path, including the early returns.
                return 2;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 后台启动权限检测，适配vivo的2.0版本。
     * 返回状态说明：
     * 0: 自启开关已打开                             <br/>
     * -1: 自启开关被关闭                            <br/>
     * 2: 状态未知
     */
    private static int getSecureBgStartStatusLegacy(Context context) {
        // Differs from the forbid-list branch of getSecureBgStartStatus only in never consulting
        // the permission manager and in treating a null cursor as 0 instead of -1.
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
            String selection = "pkgname=?";
            String[] selectionArgs = new String[]{"com.tencent.gallerymanager"};
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            if (cursor == null) {
                // 查询结果为空时视为自启已打开
                return 0;
            }
            int count = cursor.getCount();
            if (count > 0) {
                //是在forbidList中查到的所以是自启关闭了
                return -1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A provider failure gives 2, the same as in the non-legacy query.
            return 2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 打开com.iqoo.secure的启动界面
     */
    private static void startIqooSecureApp(Activity activity, int requestCode) {
        PackageManager packageManager = activity.getPackageManager();
        // getLaunchIntentForPackage returns null when the security app is not installed or has no
        // launcher activity.
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");
        activity.startActivityForResult(launchIntent, requestCode);
    }

    /**
     * 打开com.iqoo.secure的主界面
     */
    private static void startIqooMainActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // An explicit component, so the launch throws when this activity does not exist;
        // startVivoAutoStart then falls back to the launcher entry.
        ComponentName comp = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean isPermissionManagerInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // Only NameNotFoundException is caught; info stays null in that case, so the result is
            // true exactly when the lookup succeeded.
            info = pm.getApplicationInfo("com.vivo.permissionmanager", 0);
        } catch (PackageManager.NameNotFoundException e) {//Name does not exist
        }
        if (info == null) {
            return false;// does not installed
        }
        return true;// installed
    }

    /**
     * V4 单应用 授权
     */
    private static void startSoftPermissionDetail(Activity activity, int requestCode) {
        Intent intent;
        // Uses the same installed check as the status query, so the screen opened belongs to the
        // app whose data getSecureBgStartStatus reads.
        if (isPermissionManagerInstalled(AppContextHolder.appContext)) {
            intent = new Intent("permission.intent.action.softPermissionDetail");
            intent.setPackage("com.vivo.permissionmanager");
        } else {
            intent = new Intent("secure.intent.action.softPermissionDetail");
            intent.setPackage("com.iqoo.secure");
        }
        // The "packagename" extra names the app whose permission detail should open.
        intent.putExtra("packagename", "com.tencent.gallerymanager");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 查询“com.vivo.permissionmanager”数据库的后台启动权限的授权状态，以最后一条记录为准。
     *
     * @param context 上下文
     * @param pkgName 需要检测的包名
     * @return 0: 记录状态为0; -1: 无记录或其它状态; 2: 查询出错
     */
    private static int queryPermissionManagerState(Context context, String pkgName) {
        // Stays false when the query returns no rows or a null cursor, which gives -1.
        boolean autoStartState = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(bgStartAppsUri, new String[]{"currentstate"}, "pkgname=?", new String[]{pkgName}, null);
            // Each row overwrites the flag, so only the last row counts. For example, states 1
            // then 0 give 0, and 0 then 1 give -1. Any state other than 0 counts as off.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int currentState = cursor.getInt(0);
                    autoStartState = currentState == 0;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns 2 on a query error; the finally block still closes the cursor before the
            // method exits.
            return 2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (autoStartState) {
            return 0;
        } else {
            return -1;
        }
    }
}
