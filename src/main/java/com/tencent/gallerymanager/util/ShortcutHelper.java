/*
 * Detects whether a home-screen shortcut with a given label exists and creates one that opens an
 * in-app deep link. Detection first checks the app's pinned shortcuts on API 25 and later, then
 * queries launcher favorites tables by title. Those tables are found from installed home
 * activities, from a fallback authority chosen by API level, and from a readPermission match over
 * installed packages; package scans are skipped until DeviceInfo2.hasAgreed() is true.
 * createShortcut uses the check to avoid re-adding, then sends the legacy install broadcast before
 * API 26 or requests a pin from ShortcutManager from API 26 on.
 */
package com.tencent.gallerymanager.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.jump.model.ActivityRouter;
import com.tencent.gallerymanager.jump.model.JumpFilter;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    /**
     * UNKNOW means no launcher table was available or a query failed, so existence could not be
     * decided.
     */
    public enum ShortcutState{
        EXIST,
        UNEXIST,
        UNKNOW
    }

    /**
     * Strings compared against each installed provider's readPermission in findProviderAuthority.
     */
    private final static String[] launcherProviders = new String[] {"com.htc.launcher.settings", "com.huawei.android.launcher.LauncherProvider"};

    public static ShortcutState hasCleanCacheShortcut(Context context) {
        return checkShortcutState(context, context.getString(R.string.clean_cache_one_click));
    }

    public static ShortcutState hasGifShortcut(Context context){
        return checkShortcutState(context, context.getString(R.string.gif_name));
    }

    /**
     * Returns EXIST at the first pinned shortcut whose short label equals name, or the first
     * favorites table with a row titled name. An empty URI list gives UNKNOW, as does any query
     * exception, which ends the search even if later URIs were not tried; UNEXIST comes only after
     * every URI was queried without a match.
     */
    public static ShortcutState checkShortcutState(Context context, String name) {
        //先判断7.1的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Pinned shortcuts are read through the application context, not the context passed
            // in; no match here falls through to the launcher tables.
            ShortcutManager manager = (ShortcutManager)AppContextHolder.appContext.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> shortcutInfoList = manager.getPinnedShortcuts();
            if (shortcutInfoList != null && shortcutInfoList.size() != 0) {
                for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                    if (TextUtils.equals(name, shortcutInfo.getShortLabel())) {
                        return ShortcutState.EXIST;
                    }
                }
            }
        }
        List<String> lstUris = getFavoriteUris(context);
        ContentResolver cr = context.getContentResolver();
        if (lstUris != null && lstUris.size() > 0) {
            for (String strUri : lstUris) {
                Cursor c = null;
                try {
                    Uri uri = Uri.parse(strUri);
                    if (uri == null)
                        continue;
                    // Filters only on the title column; one returned row is enough for EXIST.
                    c = cr.query(uri, null, "title=?", new String[] { name }, null);
                    if (c == null)
                        continue;
                    if (c.moveToNext()) {
                        return ShortcutState.EXIST;
                    }
                } catch (Exception e) {
                    return ShortcutState.UNKNOW;
                } finally {
                    // Runs on every path, including the early EXIST and UNKNOW returns, so no
                    // cursor is left open.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            return ShortcutState.UNKNOW;
        }
        return ShortcutState.UNEXIST;
    }

    /**
     * An authority counts as usable only when querying its favorites URI returns a non-null
     * cursor; any Throwable, such as a denied permission, gives false. The cursor is only checked
     * and closed, never read.
     */
    private static boolean canQueryFavorites(Context context, String authority) {
        Uri favoritesUri = Uri.parse("content://" + authority + "/favorites?notify=true");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(favoritesUri, null, null, null, null);
            if (cursor != null) {
                return true;
            }
        } catch (Throwable t) {
            if (t.getCause() != null) {
                t.getCause().toString();
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Returns the authority of the first provider, in the order PackageQuery lists packages, whose
     * readPermission equals one of the given strings. Null before agreement, when nothing matches,
     * or on a RuntimeException during the scan.
     */
    private static String findProviderAuthority(Context context, String[] providerPermissions) {
        if (!DeviceInfo2.hasAgreed()) {
            return null;
        }
        try {
            List<PackageInfo> packages = PackageQuery.getInstalledPackages(context, PackageManager.GET_PROVIDERS);
            if (packages != null) {
                for (PackageInfo info : packages) {
                    ProviderInfo[] providers = info.providers;
                    if (providers != null) {
                        for (ProviderInfo providerInfo : providers) {
                            if (providerInfo != null) {
                                for (String providerPermission : providerPermissions) {
                                    if (providerPermission.equals(providerInfo.readPermission)) {
                                        return providerInfo.authority;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each provider of the package is tried against three readPermission rules in order: exactly
     * pkgName plus ".permission.READ_SETTINGS", any permission containing ".READ_SETTINGS", or one
     * fixed permission string; a rule wins only if canQueryFavorites succeeds. For
     * "com.android.launcher3" the first rule expects
     * "com.android.launcher3.permission.READ_SETTINGS". An unknown package or other exception
     * yields null.
     */
    private static String findLauncherAuthority(Context context, String pkgName) {
        String authority = null;
        try {
            ProviderInfo[] providers = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    String readPermission = pkgName + ".permission.READ_SETTINGS";
                    if (provider.readPermission != null && provider.readPermission.equals(readPermission)
                            && canQueryFavorites(context, provider.authority)) {
                        return provider.authority;
                    }
                    if (provider.readPermission != null && provider.readPermission.contains(".READ_SETTINGS")
                            && canQueryFavorites(context, provider.authority)) {
                        return provider.authority;
                    }
                    if (provider.readPermission != null && provider.readPermission.equals("dianxin.permission.ACCESS_LAUNCHER_DATA")
                            && canQueryFavorites(context, provider.authority)) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {}
        return authority;
    }

    /**
     * Collects the package of every activity that handles the HOME intent with MATCH_DEFAULT_ONLY,
     * once per activity, so a package can repeat. Before agreement the list is empty; on an error
     * it holds whatever was added before the error.
     */
    private static List<String> getHomeLauncherPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<String> packages = new ArrayList<String>();
        try {
            if (!DeviceInfo2.hasAgreed()) {
                return packages;
            }
            List<ResolveInfo> list = PackageQuery.queryActivities(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null) {
                for (ResolveInfo res : list) {
                    packages.add(res.activityInfo.packageName);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return packages;
    }

    /**
     * When no launcher package yields an authority, one default is added by API level: launcher
     * before API 8, launcher2 before API 19, launcher3 otherwise, so the list is never empty.
     */
    private static List<String> getLauncherAuthorities(Context context) {
        List<String> packages = getHomeLauncherPackages(context);
        List<String> authorities = new ArrayList<String>();
        // find the launcher database
        if (packages.size() > 0) {
            for (String pkg : packages) {
                String auth = findLauncherAuthority(context, pkg);
                if (auth != null) {
                    authorities.add(auth);
                }
            }
        }
        if (authorities.size() == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                authorities.add("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                authorities.add("com.android.launcher2.settings");
            } else {
                authorities.add("com.android.launcher3.settings");
            }
        }
        return authorities;
    }

    /**
     * Joins the favorites URIs that have rows with one URI built from findProviderAuthority; the
     * same URI can appear twice if both paths find one authority. An empty result makes
     * checkShortcutState answer UNKNOW.
     */
    private static List<String> getFavoriteUris(Context context) {
        List<String> authorities = new ArrayList<String>();
        List<String> uris = queryFavoriteUris(context);
        if (uris != null && uris.size() > 0) {
            authorities.addAll(uris);
        }
        String authority = findProviderAuthority(context, launcherProviders);
        if (!TextUtils.isEmpty(authority)) {
            authority = "content://" + authority + "/favorites?notify=true";
        }
        if (!TextUtils.isEmpty(authority)) {
            authorities.add(authority);
        }
        return authorities;
    }

    /**
     * Keeps a favorites URI only when its query returns a cursor with at least one row, so empty
     * or unreadable tables are left out. An exception stops the loop and returns the URIs
     * collected so far.
     */
    private static List<String> queryFavoriteUris(Context context) {
        List<String> uris = new ArrayList<String>();
        try {
            ContentResolver cr = context.getContentResolver();
            List<String> authorities = getLauncherAuthorities(context);
            for (String authority : authorities) {
                StringBuilder sb = new StringBuilder();
                sb = sb.append("content://").append(authority).append("/favorites?notify=true");
                Uri uri = Uri.parse(sb.toString());
                if (uri == null)
                    continue;
                Cursor cursor = cr.query(uri, null, null, null, null);
                if (cursor == null)
                    continue;
                int count = cursor.getCount();
                String ret = null;
                if (count > 0) {
                    ret = sb.toString();
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (!TextUtils.isEmpty(ret)) {
                    uris.add(ret);
                }
            }
            return uris;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uris;
    }

    /**
     * A failing existence check is ignored, so a shortcut is still requested on UNKNOW or an
     * exception; only EXIST stops it.
     */
    public void createShortcut(Context context, String name, int iconRes, String jumpName) {

        try {
            ShortcutState state = checkShortcutState(context, name);
            if (state == ShortcutState.EXIST) {
                return;
            }
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getJumpIntent(jumpName));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), iconRes));
            // Extra read by launchers handling the legacy install broadcast; false asks them not
            // to add a second copy.
            shortcut.putExtra("duplicate", false);
            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            try {
                context.sendOrderedBroadcast(shortcut, null);
            } catch (Exception e) {
            }
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (null == shortcutManager) {
                return;
            }
            try {
                // The shortcut id is the name itself, so requests with the same name use the same
                // id.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, name)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, iconRes))
                        .setIntent(getJumpIntent(jumpName))
                        .setLongLabel(name)
                        .build();
                // The system sends this PendingIntent after the pin is confirmed, launching the
                // activity the router resolves for jumpName; request code 0 with
                // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of
                // creating a new one.
                Intent intent = buildLaunchIntent(ActivityRouter.resolveActivity(JumpFilter.filterName(jumpName)));
                PendingIntent callback = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(shortcutInfo, callback.getIntentSender());

            } catch (Exception e) {

            }
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context; CLEAR_TOP finishes
     * activities above an existing instance of cls and brings it forward.
     */
    private Intent buildLaunchIntent(Class cls) {
        Intent launchIntent = new Intent();
        launchIntent.setClass(AppContextHolder.appContext, cls);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launchIntent;
    }


    /**
     * Only the two known names get a fixed deep-link URI in the app's own scheme; an empty or
     * unknown name returns an ACTION_VIEW intent with no data.
     */
    public Intent getJumpIntent(String jumpName) {
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(jumpName)) {
            switch (jumpName) {
                case "albumcacheclean":
                    shortcutIntent.setData(Uri.parse("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"activity\",\"p\":{\"jumpmain\":0, \"name\":\"albumcacheclean\"},\"comefrom\":\"30001\"}]}"));
                    break;
                case "gifguide":
                    shortcutIntent.setData(Uri.parse("gallerymanager://unijump/p?v=1&ed=1&ep=1&p={\"jumpers\":[{\"path\":\"activity\",\"p\":{\"jumpmain\":0, \"name\":\"gifguide\"},\"comefrom\":\"50001\"}]}"));
                    break;
            }
        }
        return shortcutIntent;
    }
}
