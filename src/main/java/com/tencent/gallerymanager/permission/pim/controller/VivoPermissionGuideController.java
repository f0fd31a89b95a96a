/*
 * Reads whether the com.iqoo.secure and com.vivo.permissionmanager apps let this gallery app start
 * in the background, and opens a screen where the user can change that. The version name of the
 * installed com.iqoo.secure package picks the path. Exactly 2.0 reads the secureprovider forbid
 * list directly. Other versions go through getBgStartStateWithFallback, which uses the
 * com.vivo.permissionmanager provider when that package is installed. jumpToAutoStartPage splits
 * on the same version to choose among the per-app permission detail page, the main activity and
 * the package's launch intent, falling back to the launch intent when the first choice throws.
 * Each successful jump writes a preference and shows an overlay, and each failure is uploaded
 * through FeatureUploadManager with its own action code.
 */
package com.tencent.gallerymanager.permission.pim.controller;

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
import com.tencent.gallerymanager.autostart2.GuideOverlayToast;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.ReportParamBuilder;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.LogUtil;

/**
 * vivo 手机自启动权限的状态查询与设置页跳转
 */
public class VivoPermissionGuideController {
    /**
     * Outcome of jumpToAutoStartPage: PERMISSION_PAGE only from the major-4-and-up branch when its
     * whole try block completes, MAIN_PAGE when the main activity or launch intent path completes,
     * FAIL when the last attempt on the chosen path threw.
     */
    public enum PageJumpResult {
        MAIN_PAGE,
        PERMISSION_PAGE,
        FAIL
    }

    /**
     * Used only as the log tag when com.vivo.permissionmanager is not found.
     */
    private static final String TAG = VivoPermissionGuideController.class.getSimpleName();

    /**
     * Provider table read by getBgStartPermissionState, filtered by pkgname and read through its
     * currentstate column; it is queried only when com.vivo.permissionmanager is installed.
     */
    private static Uri bgStartUpUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + "bg_start_up_apps");

    /**
     * 获取自启动状态
     *
     * @return 0 自启动允许  -1 自启动禁止  2 未知
     */
    public static int getAutoStartState() {
        // Starts at 2 (unknown), but String.split never returns null, so this value is always
        // replaced by one of the two lookups below.
        int state = 2;
        // Yields an empty string when com.iqoo.secure is not installed, because
        // getIqooSecureVersionName catches the lookup failure.
        String version = getIqooSecureVersionName();
        // Splitting "2.0.5" gives ["2","0","5"]; splitting an empty string gives one empty
        // element, so index 0 always exists.
        String[] versionArrays = version.split("\\.");
        int mainV = 0;
        int minorV = 0;
        if (null != versionArrays) {
            try {
                // An empty or non-numeric first part throws here; the catch leaves mainV at 0, so
                // a missing package lands in the fallback branch.
                mainV = Integer.valueOf(versionArrays[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A version with no dot, such as "5", keeps minorV at 0 and is therefore treated as
            // 5.0.
            if (versionArrays.length >= 2) {
                try {
                    minorV = Integer.valueOf(versionArrays[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Only major.minor exactly 2.0 reads the secureprovider forbid list directly: "2.0.5"
            // takes this branch, while "2.1", "4.0" or an unparsable version goes to the fallback,
            // which first checks for com.vivo.permissionmanager.
            if (mainV == 2 && minorV == 0) {
                state = isBgStartForbiddenByProvider(AppContextHolder.appContext);
            } else {
                state = getBgStartStateWithFallback(AppContextHolder.appContext);
            }
        }
        return state;
    }

    /**
     * 获取自启动状态
     *
     * @return 0 自启动允许  -1 自启动禁止  2 未知
     */
    public static int getAutoStartStateAlt() {
        // Runs the same version parse and branch choice as getAutoStartState and returns the same
        // 0, -1 or 2 codes.
        int state = 2;
        String version = getIqooSecureVersionName();
        String[] versionArrays = version.split("\\.");
        int mainV = 0;
        int minorV = 0;
        if (null != versionArrays) {
            try {
                mainV = Integer.valueOf(versionArrays[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (versionArrays.length >= 2) {
                try {
                    minorV = Integer.valueOf(versionArrays[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (mainV == 2 && minorV == 0) {
                state = isBgStartForbiddenByProvider(AppContextHolder.appContext);
            } else {
                state = getBgStartStateWithFallback(AppContextHolder.appContext);
            }
        }
        return state;
    }

    /**
     * requestCode is passed unchanged to every startActivityForResult call on every path, so the
     * caller's onActivityResult sees the same code whichever screen was opened.
     */
    public static PageJumpResult jumpToAutoStartPage(Activity activity, int requestCode) {
        // Uploads a start event before any branch runs. Later uploads under the same event id
        // carry action codes 21 to 27, one per failure point, with the exception message as the
        // payload.
        FeatureUploadManager.upload(
                80154,
                ReportParamBuilder.build(
                        28,
                        1,
                        ReportParamBuilder.buildAction(
                                4,
                                20,
                                "start"
                        )
                )
        );
        String version = getIqooSecureVersionName();
        String[] versionArrays = version.split("\\.");
        PageJumpResult result;
        if (null == versionArrays) {
            try {
                launchIqooSecure(activity, requestCode);
                PrefStore.getInstance().putInt("V_P_P_O_N_1", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("RAW_ID", R.raw.vivothreestep);
                bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                result = PageJumpResult.MAIN_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
                FeatureUploadManager.upload(
                        80154,
                        ReportParamBuilder.build(
                                28,
                                1,
                                ReportParamBuilder.buildAction(
                                        4,
                                        21,
                                        e.getMessage()
                                )
                        )
                );
                result = PageJumpResult.FAIL;
            }
        } else {
            int mainV = 0;
            int minorV = 0;

            try {
                // As in getAutoStartState, an empty or unparsable major part leaves mainV at 0,
                // which selects the final else branch below.
                mainV = Integer.valueOf(versionArrays[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (versionArrays.length >= 2) {
                try {
                    minorV = Integer.valueOf(versionArrays[1]);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Only a failed parse of the minor part is uploaded (action 22); a failed
                    // parse of the major part is only printed.
                    FeatureUploadManager.upload(
                            80154,
                            ReportParamBuilder.build(
                                    28,
                                    1,
                                    ReportParamBuilder.buildAction(
                                            4,
                                            22,
                                            e.getMessage()
                                    )
                            )
                    );
                }
            }
            // Three targets by version: exactly 2.0 uses the package's launch intent, major 4 and
            // up tries the per-app permission detail page, and everything else (0 from a failed
            // parse, 1.x, 2.x other than 2.0, 3.x) opens the main activity first.
            if (mainV == 2 && minorV == 0) {
                try {
                    // The preference write and overlay come after the start call, so if starting
                    // throws they are skipped and the catch returns FAIL with action 23.
                    launchIqooSecure(activity, requestCode);
                    // 0 under V_P_P_O_N_1 goes with the R.raw.vivothreestep overlay; the
                    // permission detail path writes 1 with R.raw.vivoonestep instead.
                    PrefStore.getInstance().putInt("V_P_P_O_N_1", 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RAW_ID", R.raw.vivothreestep);
                    bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                    // The overlay reads the raw resource id from RAW_ID and its title from TITLE
                    // in the bundle, and is built on the application context rather than the
                    // activity.
                    GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                    result = PageJumpResult.MAIN_PAGE;
                } catch (Throwable e) {
                    e.printStackTrace();
                    FeatureUploadManager.upload(
                            80154,
                            ReportParamBuilder.build(
                                    28,
                                    1,
                                    ReportParamBuilder.buildAction(
                                            4,
                                            23,
                                            e.getMessage()
                                    )
                            )
                    );
                    result = PageJumpResult.FAIL;
                }
            } else if (mainV >= 4) {
                try {
                    // Tries the per-app permission detail intent first; any Throwable, such as no
                    // activity handling that action, drops through to the launch intent attempt
                    // below.
                    openSoftPermissionDetail(activity, requestCode);
                    // 1 under V_P_P_O_N_1 marks that the permission detail page was opened.
                    PrefStore.getInstance().putInt("V_P_P_O_N_1", 1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RAW_ID", R.raw.vivoonestep);
                    bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                    GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                    result = PageJumpResult.PERMISSION_PAGE;
                } catch (Throwable e) {
                    // The detail page failure is uploaded (action 24) before the fallback runs, so
                    // a jump whose fallback also fails uploads two failure events, 24 then 25.
                    FeatureUploadManager.upload(
                            80154,
                            ReportParamBuilder.build(
                                    28,
                                    1,
                                    ReportParamBuilder.buildAction(
                                            4,
                                            24,
                                            e.getMessage()
                                    )
                            )
                    );
                    try {
                        launchIqooSecure(activity, requestCode);
                        PrefStore.getInstance().putInt("V_P_P_O_N_1", 0);
                        Bundle bundle = new Bundle();
                        bundle.putInt("RAW_ID", R.raw.vivothreestep);
                        bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                        GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                        result = PageJumpResult.MAIN_PAGE;
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        FeatureUploadManager.upload(
                                80154,
                                ReportParamBuilder.build(
                                        28,
                                        1,
                                        ReportParamBuilder.buildAction(
                                                4,
                                                25,
                                                e1.getMessage()
                                        )
                                )
                        );
                        result = PageJumpResult.FAIL;
                    }
                }
            } else {
                try {
                    // Opens the main activity by explicit component. On failure it uploads action
                    // 26 and tries the launch intent; if that also fails it uploads 27 and returns
                    // FAIL.
                    startIqooSecureMain(activity, requestCode);
                    PrefStore.getInstance().putInt("V_P_P_O_N_1", 0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("RAW_ID", R.raw.vivothreestep);
                    bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                    GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                    result = PageJumpResult.MAIN_PAGE;
                } catch (Throwable e) {
                    FeatureUploadManager.upload(
                            80154,
                            ReportParamBuilder.build(
                                    28,
                                    1,
                                    ReportParamBuilder.buildAction(
                                            4,
                                            26,
                                            e.getMessage()
                                    )
                            )
                    );
                    try {
                        launchIqooSecure(activity, requestCode);
                        PrefStore.getInstance().putInt("V_P_P_O_N_1", 0);
                        Bundle bundle = new Bundle();
                        bundle.putInt("RAW_ID", R.raw.vivothreestep);
                        bundle.putString("TITLE", AppContextHolder.appContext.getString(R.string.vivo_open_auto_startup_title));
                        GuideOverlayToast.show(AppContextHolder.appContext, bundle).showWithDelay();
                        result = PageJumpResult.MAIN_PAGE;
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        FeatureUploadManager.upload(
                                80154,
                                ReportParamBuilder.build(
                                        28,
                                        1,
                                        ReportParamBuilder.buildAction(
                                                4,
                                                27,
                                                e1.getMessage()
                                        )
                                )
                        );
                        result = PageJumpResult.FAIL;
                    }
                }
            }
        }
        // result is assigned on every path, either in the try or in the catch of each branch.
        return result;
    }

    /**
     * 直接打开 i管家的 MainActivity
     */
    private static void startIqooSecureMain(Activity activity, int requestCode) {
        // The explicit component skips intent resolution, so this throws if that activity cannot
        // be found, and jumpToAutoStartPage catches the Throwable and falls back.
        ComponentName componentName;
        componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        Intent fancyIntent = new Intent();
        fancyIntent.setComponent(componentName);
        fancyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(fancyIntent, requestCode);
    }

    private static void launchIqooSecure(Activity activity, int requestCode) {
        PackageManager packageManager = activity.getPackageManager();
        //取得iQOO手机管家的intent
        Intent intent = packageManager.getLaunchIntentForPackage("com.iqoo.secure");

        // Nothing is caught here: any failure to start propagates to the Throwable handlers in
        // jumpToAutoStartPage.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开本应用的权限详情页，优先使用 com.vivo.permissionmanager，否则使用 i管家
     */
    private static void openSoftPermissionDetail(Activity activity, int requestCode) {
        Intent intent;
        // Only when com.vivo.permissionmanager is absent is the com.iqoo.secure action used; each
        // target is restricted to its package with setPackage.
        if (isVivoPermissionManagerInstalled(AppContextHolder.appContext)) {
            intent = new Intent("permission.intent.action.softPermissionDetail");
            intent.setPackage("com.vivo.permissionmanager");
        } else {
            intent = new Intent("secure.intent.action.softPermissionDetail");
            intent.setPackage("com.iqoo.secure");
        }
        // Both targets get a fixed package-name literal under packagename, not a value read from
        // the context.
        intent.putExtra("packagename", "com.tencent.gallerymanager");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    private static String getIqooSecureVersionName() {
        // Defaults to an empty string, so the callers' split still gets one element when the
        // package lookup throws.
        String versionName = "";
        try {
            PackageInfo packageInfo = AppContextHolder.appContext.getPackageManager().getPackageInfo("com.iqoo.secure", 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static boolean isVivoPermissionManagerInstalled(Context context) {
        ApplicationInfo info = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Whether the package counts as installed depends only on this call succeeding;
            // NameNotFoundException is logged and leaves info null, which gives false.
            info = packageManager.getApplicationInfo("com.vivo.permissionmanager", 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log(TAG, "com.vivo.permissionmanager apk is not exsisted !");
        }
        return null != info;
    }

    private static int isBgStartForbiddenByProvider(Context context) {
        // Any row for this package in forbidbgstartappslist gives -1. No rows or a null cursor
        // give 0, and a query exception gives 2.
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/" + "forbidbgstartappslist");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, "pkgname=?", new String[]{"com.tencent.gallerymanager"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            // The finally block closes the cursor even when -1 or 2 is returned from inside the
            // try or catch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private static int getBgStartPermissionState(Context context, String pkgName) {
        // Each row overwrites state, so the last row decides: rows with currentstate 0 then 1 give
        // -1. currentstate 0 maps to 0, any other value to -1, no rows to -1, and a query
        // exception to 2.
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        boolean state = false;
        try {
            String[] columns = {"currentstate"};
            String[] arg = {pkgName};
            cursor = contentResolver.query(bgStartUpUri, columns, "pkgname=?", arg, null);
            // A null cursor skips this return and reaches the final one, so it also yields -1
            // rather than 2.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is currentstate because it is the only column in the
                        // projection.
                        int i = cursor.getInt(0);
                        if (i == 0) {
                            state = true;
                        } else {
                            state = false;
                        }
                    } while (cursor.moveToNext());
                }
                return state ? 0 : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state ? 0 : -1;
    }

    /**
     * With the permission manager installed, the state comes from its currentstate column.
     * Otherwise the secureprovider list is queried, where a matching row maps to -1, no row maps to
     * 0, and a query error maps to 2.
     */
    private static int getBgStartStateWithFallback(Context context) {
        // Every branch below overwrites this initial 0, including with 2 when the query throws.
        int state = 0;
        if (isVivoPermissionManagerInstalled(context)) {
            // Queries with the application context from AppContextHolder instead of the context
            // argument, and always for this app's own package name.
            state = getBgStartPermissionState(AppContextHolder.appContext, "com.tencent.gallerymanager");
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/" + "forbidbgstartappslist");
            Cursor cursor = null;
            try {
                // Same query and row-count mapping as isBgStartForbiddenByProvider, written inline
                // here.
                cursor = contentResolver.query(uri, null, "pkgname=?", new String[]{"com.tencent.gallerymanager"}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    state = -1;
                } else {
                    state = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                state = 2;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return state;
    }
}
