/*
 * Finds the device's home launcher and manages a home-screen shortcut for the app. A lazily
 * created singleton caches the launcher package name for a day. A refresh first asks
 * PackageManager for the default HOME activity; if there is none, it picks, among running
 * processes whose first package can handle HOME, the one with the lowest oom_adj read from /proc.
 * needCreateShortcut combines a preference flag, the MIUI check built on that cache, and
 * hasShortcut, which queries launcher favorites providers for a row with a matching title.
 * Instances from getInstance carry the application context that the refresh and needCreateShortcut
 * rely on.
 */
package com.tencent.gallerymanager.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 桌面操作工具类
 */
public class LauncherUtils {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LauncherUtils sInstance;
    /**
     * Time of the last refresh in ms; the initial 0 makes the first lookup refresh, since the
     * elapsed time then exceeds a day.
     */
    private long lastUpdateTime = 0;
    private Context context = null;
    /**
     * Null before the first refresh, empty string when no launcher could be determined, otherwise
     * the chosen package name.
     */
    private String homePackageName = null;

    /**
     * 86400000 ms is 24 hours; ignoreCache forces a refresh regardless of age.
     */
    private void refreshIfExpired(boolean ignoreCache) {
        // 缓存有效期为一天
        if (ignoreCache
                || 86400000L < System.currentTimeMillis() - lastUpdateTime) {
            updateHomePackageName();
        }
    }

    private void updateHomePackageName() {
        // The timestamp is set before the lookup, so an empty result is also cached for a full day
        // unless a caller passes ignoreCache.
        lastUpdateTime = System.currentTimeMillis();

        String defaultHome = getDefaultHomePackageName(context);
        if (!TextUtils.isEmpty(defaultHome)) {
            homePackageName = defaultHome;
            return;
        }

        // Reset to empty so that every early return below leaves "" rather than a name from an
        // earlier refresh.
        homePackageName = "";
        List<String> launcherPackages = getHomeLauncherPackages(context);
        int topIndex = -1;
        // Only launcher processes with an adj below 15 can win the minimum search below; if none
        // qualifies, topIndex stays -1 and the name stays empty.
        int topAdj = 15;

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        try {
            // A thrown exception is ignored and leaves the list null, which ends the refresh with
            // an empty name.
            processInfos = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
        }

        if (processInfos == null || processInfos.size() <= 0) {
            return;
        }

        for (int index = 0; index < processInfos.size(); index++) {
            ActivityManager.RunningAppProcessInfo info = processInfos.get(index);
            String[] pkgs = info.pkgList;
            // Only the first entry of each process's package list is compared with the
            // HOME-capable packages.
            if (pkgs != null && pkgs.length > 0 && launcherPackages.contains(pkgs[0])) {
                int adj = getOomAdj(info.pid);
                // An adj of 6 or 7 ends the scan at that process; otherwise the lowest adj wins,
                // the first one on ties. Example: launchers at adj 9 then 11 give the one at 9.
                // getOomAdj returns 0 on a read failure, so an unreadable process counts as
                // lowest.
                if (adj == 6 || adj == 7) {
                    topIndex = index;
                    break;
                }
                if (adj < topAdj) {
                    topIndex = index;
                    topAdj = adj;
                }
            }
        }
        if (topIndex >= 0) {
            String[] pkg = processInfos.get(topIndex).pkgList;
            homePackageName = pkg[0];
        }
    }

    /**
     * 查找桌面的provider
     */
    private String findProviderAuthority(Context context, String permission) {
        // Returns the authority of the first provider, in installed-package order, whose read or
        // write permission equals the given one. Returns null for an empty permission, when
        // DeviceInfo2.hasAgreed() is false, when nothing matches, or when anything throws.
        try {
            if (TextUtils.isEmpty(permission)) {
                return null;
            }
            if (!DeviceInfo2.hasAgreed()) {
                return null;
            }
            List<PackageInfo> packages = PackageQuery
                    .getInstalledPackages(context, PackageManager.GET_PROVIDERS);
            if (packages != null) {
                for (PackageInfo p : packages) {
                    ProviderInfo[] providers = p.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (permission.equals(provider.readPermission)) {
                                return provider.authority;
                            }
                            if (permission.equals(provider.writePermission)) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Fills in the application context on each call while it is still null, so a singleton created
     * before AppContextHolder was set picks it up later.
     */
    public static LauncherUtils getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherUtils();
        }
        if (sInstance.context == null) {
            sInstance.context = AppContextHolder.appContext;
        }
        return sInstance;
    }

    /**
     * 所有第三方应用程序以桌面程序的规格将他们的package name加入到列表中并返回
     */
    public static List<String> getHomeLauncherPackages(Context context) {
        // Never returns null: an empty list comes back for a null context or PackageManager, or
        // when DeviceInfo2.hasAgreed() is false. A package with several HOME activities appears
        // once per activity.
        List<String> packageArray = new ArrayList<String>();
        if (context == null) {
            return packageArray;
        }
        if (context.getPackageManager() == null) {
            return packageArray;
        }
        if (!DeviceInfo2.hasAgreed()) {
            return packageArray;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> infos = PackageQuery
                .queryActivities(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null && !infos.isEmpty()) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo == null) {
                    continue;
                }
                if (info.activityInfo.packageName != null) {
                    packageArray.add(info.activityInfo.packageName);
                }
            }
        }
        return packageArray;
    }

    /**
     * Parses the first line of /proc/<pid>/oom_adj. Any failure yields 0, whether a missing file,
     * a null line or text that is not a number.
     */
    public int getOomAdj(int pid) {
        int value;
        try {
            File file = new File("/proc/" + pid + "/oom_adj");
            FileInputStream stm = new FileInputStream(file);
            DataInputStream in = new DataInputStream(stm);
            String valueStr;
            try {
                valueStr = in.readLine().trim();
            } finally {
                in.close();
            }
            value = Integer.parseInt(valueStr);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * The shortcut intent opens sAct with duplicate set to false. ACTION_MAIN and CATEGORY_DEFAULT
     * are added unless the default home package equals the hard-coded one. The legacy
     * INSTALL_SHORTCUT broadcast carries icon, target and name, and any error is printed and
     * swallowed.
     */
    public void addShortcut(Context context, Class<?> sAct, String shortcutName, int iconId) {

        try {

            Intent intent;
            intent = new Intent();
            intent.setClass(context, sAct);
            intent.putExtra("duplicate", false);
            if (!"com.nd.android.pandahome2"
                    .equals(getDefaultHomePackageName(context.getApplicationContext()))) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
            Intent addShortcutIntent = new Intent();
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context, iconId);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addShortcutIntent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Returns the cached name, refreshing first when it is older than a day or ignoreCache is
     * true.
     */
    public String getLauncherPackageName(boolean ignoreCache) {
        refreshIfExpired(ignoreCache);
        return homePackageName;
    }

    /**
     * 获取默认launcher包名
     */
    public String getDefaultHomePackageName(Context context) {
        // When the user has not chosen a default home, resolveActivity returns the system chooser
        // from package "android", so that result is treated as no default, like a null result.
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
            if (info.activityInfo.packageName.equals("android")) {
                return null;
            } else {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    /**
     * 判断桌面上是否已存在该快捷方式
     *
     * @param context
     */
    public boolean hasShortcut(Context context, String shortcutLabel) {
        // Probes in order: a provider found by the launcher READ_SETTINGS permission, then the
        // launcher3 one, then three fixed launcher settings authorities. The first match returns
        // true; false when none match or an error escapes.
        try {
            String authority = findProviderAuthority(context, "com.android.launcher" +
                    ".permission.READ_SETTINGS");
            if (authority == null) {
                authority = findProviderAuthority(context, "com.android.launcher3.permission" +
                        ".READ_SETTINGS");
            }
            if (authority != null) {
                // Rows in the launcher's favorites table hold the shortcuts placed on the home
                // screen, and their title column is compared below.
                Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
                if (queryFavorites(context, CONTENT_URI, shortcutLabel)) {
                    return true;
                }
            }

            // The fixed authorities are queried even when a discovered authority answered false.
            Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            if (queryFavorites(context, CONTENT_URI, shortcutLabel)) {
                return true;
            }
            CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            if (queryFavorites(context, CONTENT_URI, shortcutLabel)) {
                return true;
            }
            CONTENT_URI = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");
            if (queryFavorites(context, CONTENT_URI, shortcutLabel)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public boolean needCreateShortcut(String shortcutName) {
        // A stored true for I_C_NEW_SHORTCUT always suppresses creation, before any launcher
        // lookup.
        boolean forceFalse = PrefStore.getInstance().getBoolean("I_C_NEW_SHORTCUT", false);
        if (forceFalse) {
            return false;
        }
        // MIUI桌面不创建快捷方式
        if (isMiuiLauncher()) {
            return false;
        }
        // Uses the context stored by getInstance, so the instance must come from there.
        return !hasShortcut(context, shortcutName);
    }

    /**
     * True when at least one row's title equals the label exactly. A null cursor or any error
     * gives false, and the cursor is closed in every case.
     */
    public boolean queryFavorites(Context context, Uri uri, String shortcutLabel) {
        boolean result = false;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();

            String sql = "title=?";
            String t_title = "title";
            String[] args = new String[] {shortcutLabel};
            c = cr.query(uri, new String[] {t_title}, sql, args, null);

            if (c != null && c.moveToNext()) {
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public boolean isMiuiLauncher() {
        String packageName = getLauncherPackageName(false);
        // Uses the day-old cache; an empty or unknown name gives false, otherwise the result is a
        // prefix match on com.miui.home.
        return !TextUtils.isEmpty(packageName) ? packageName.startsWith("com.miui.home") : false;
    }
}
