/*
 * Adds a launcher shortcut to an activity of this app, first checking whether the home screen
 * already holds one with the same title. The check gathers candidate favorites content URIs:
 * authorities of home-screen packages whose settings providers answer with rows, a per-SDK default
 * authority when no launcher provider is found, and one more provider matched by exact read
 * permission. queryShortcutState then looks for a row with the shortcut's title under each URI.
 * installShortcut skips the broadcast only on EXIST. UNEXIST, UNKNOW or a failed check all lead to
 * the install-shortcut broadcast.
 */
package com.tencent.gallerymanager.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.GifGuideActivity;
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.AlbumCacheCleanActivity;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DesktopShortcutUtilV3 {

    /**
     * Activity classes that callers can hand to installShortcut as the shortcut target.
     */
    public static final Class gifGuideActivityClass = GifGuideActivity.class;

    public static final Class albumCacheActivityClass = AlbumCacheCleanActivity.class;

    /**
     * Broadcast action sent by installShortcut, fixed by the constructor to the launcher's
     * install-shortcut action.
     */
    private final String shortcutAction;

    // Read permissions of launcher providers that are matched directly
    private static final String[] launcherProviderNames = new String[] { "com.htc.launcher.settings",
            "com.huawei.android.launcher.LauncherProvider" };
    private static String lastLauncherName = null;

    public DesktopShortcutUtilV3() {
        this.shortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    }

    /**
     * 申请
     * 创建快捷方式
     */
    public void installShortcut(Context pContext, String pName, int pResId,
            Class shortcutClass) {
        // A failed check is only logged, so an unknown state still goes on to request the
        // shortcut; only a confirmed EXIST returns early.
        try {
            ShortCutState _state = queryShortcutState(pContext, pName);
            if (_state == ShortCutState.EXIST) {
                return;
            }
        } catch (Exception e) {
            LogUtil.logException("DesktopShortcutUtilV3", e);
        }

        Intent _intent = new Intent();
        _intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createShortcutIntent(shortcutClass));
        _intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pName);
        _intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(pContext.getApplicationContext(), pResId));
        // A duplicate extra of false asks launchers that honour it not to add a second shortcut of
        // the same name. This backs up the check above, which may have ended in UNKNOW.
        _intent.putExtra("duplicate", false);
        _intent.setAction(this.shortcutAction);
        try {
            // Sent with no receiver permission. Any exception from sending is logged with a fixed
            // message and dropped, so the caller gets no sign of failure.
            pContext.sendOrderedBroadcast(_intent, null); // 发送消息，将shortcut添加到桌面
        } catch (Exception e) {
            LogUtil.logInfo("DesktopShortcutUtilV3", "createShortcut sendBroadcast");
        }
    }

    private Intent createShortcutIntent(Class shortcutClass) {
        Intent _shortcutIntent = new Intent();
        // Explicit intent to shortcutClass, built against the application context from
        // AppContextHolder rather than the caller's context.
        _shortcutIntent.setClass(AppContextHolder.context,
                shortcutClass);
        _shortcutIntent.putExtra("key_come_from_shortcut", true);
        _shortcutIntent.setAction(Intent.ACTION_MAIN);
        _shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is needed because the launcher starts the activity from outside this app's
        // tasks. CLEAR_TOP and RESET_TASK_IF_NEEDED bring an existing task forward and drop
        // activities above the target.
        _shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return _shortcutIntent;
    }

    /**
     * 默认快捷方式是否存在
     */
    public static ShortCutState queryDefaultShortcutState(Context pContext) {
        // Looks up the shortcut whose title is the gif_name string resource.
        return queryShortcutState(pContext,
                pContext.getString(R.string.gif_name));
    }

    /**
     * 查询快捷方式是否存在
     */
    public static ShortCutState queryShortcutState(Context pContext, String pName) {
        // Candidate URIs come from collectShortcutUris; an empty list means the state cannot be
        // judged, so the result is UNKNOW.
        List<String> _uriList = collectShortcutUris(pContext);

        ContentResolver _resolver = pContext.getContentResolver();

        if (_uriList == null || _uriList.size() <= 0) {
            return ShortCutState.UNKNOW;
        }
        for (String _temp : _uriList) {
            Cursor c = null;
            try {
                // Matches on the title column. The first URI with a matching row settles the
                // answer as EXIST.
                c = _resolver.query(Uri.parse(_temp), null, "title=?",
                        new String[] { pName }, null);
                if (c != null && c.moveToNext()) {
                    return ShortCutState.EXIST;
                }
            } catch (Exception e) {
                // Any query error ends the scan at once with UNKNOW, even if later URIs were never
                // tried; the finally block still closes the cursor.
                return ShortCutState.UNKNOW;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Reached only when every URI answered and none held a row with this title.
        return ShortCutState.UNEXIST;
    }

    private static List<String> collectShortcutUris(Context pContext) {
        // 选取地址
        List<String> _uriList = new ArrayList<String>(3);
        List<String> _favoritesUris = queryFavoritesUris(pContext);
        if (_favoritesUris != null && _favoritesUris.size() > 0) {
            _uriList.addAll(_favoritesUris);
        }
        String _favoritesUri = findLauncherAuthority(pContext, launcherProviderNames);
        if (!TextUtils.isEmpty(_favoritesUri)) {
            _favoritesUri = "content://" + _favoritesUri + "/favorites?notify=true";
        }
        if (!TextUtils.isEmpty(_favoritesUri)) {
            _uriList.add(_favoritesUri);
        }

        return _uriList;
    }

    private static String findLauncherAuthority(Context context, String[] candidate) {
        // Scans the providers of every installed package and returns the authority of the first
        // one whose read permission equals any candidate name. Returns null when none matches or
        // the scan throws a RuntimeException.
        try {
            // GET_PROVIDERS is what fills PackageInfo.providers; without it the arrays stay null
            // and nothing can match.
            List<PackageInfo> _packages = (List<PackageInfo>) context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
            if (_packages != null) {
                for (PackageInfo pi : _packages) {
                    ProviderInfo[] _providers = pi.providers;
                    if (_providers == null) {
                        continue;
                    }
                    for (ProviderInfo provider : _providers) {
                        if (provider == null) {
                            continue;
                        }
                        for (String name : candidate) {
                            // Written as name.equals(...), so a provider with a null read
                            // permission simply fails the match.
                            if (name.equals(provider.readPermission)) {
                                return provider.authority;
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

    private static List<String> queryFavoritesUris(Context pContext) {
        List<String> _uriList = new ArrayList<String>();

        // Keeps only authorities whose favorites URI returns at least one row. An exception
        // anywhere stops the loop and returns what was collected so far.
        try {
            ContentResolver cr = pContext.getContentResolver();
            List<String> _authorities = getLauncherAuthorities(pContext);
            for (String _authority : _authorities) {
                StringBuilder _uri = new StringBuilder();
                _uri.append("content://");
                _uri.append(_authority);
                _uri.append("/favorites?notify=true");

                Uri uri = Uri.parse(_uri.toString());
                // Unfiltered query used only to test that the table is readable and non-empty; a
                // null cursor skips the authority.
                Cursor c = cr.query(uri, null, null, null, null);
                if (c != null) {
                    String _uriString = null;
                    if (c.getCount() > 0) {
                        _uriString = _uri.toString();
                    }

                    if (c != null) {
                        c.close();
                    }

                    if (!TextUtils.isEmpty(_uriString)) {
                        _uriList.add(_uriString);
                    }
                    _uriString = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _uriList;
    }

    private static List<String> getLauncherAuthorities(Context pContext) {
        // 先查找桌面包名
        List<String> _pkgList = getLauncherPackages(pContext);
        List<String> _favoritesUris = new ArrayList<String>();
        if (_pkgList.size() > 0) {
            for (String pkg : _pkgList) {
                // findFavoritesAuthority gives null for a launcher with no confirmed favorites
                // provider, and such launchers add nothing.
                String authority = findFavoritesAuthority(pContext, pkg);
                if (authority != null)
                    _favoritesUris.add(authority);
            }
        }

        // Fallback used when no launcher authority was confirmed. It supplies the stock launcher
        // authority for the running SDK: one below FROYO (API 8), one below KITKAT (API 19), and
        // one from KITKAT on.
        if (_favoritesUris.size() == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                _favoritesUris.add("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                _favoritesUris.add("com.android.launcher2.settings");
            } else {
                _favoritesUris.add("com.android.launcher3.settings");
            }
        }

        return _favoritesUris;
    }

    private static List<String> getLauncherPackages(Context pContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Resolves every activity that handles the home intent. A package with several home
        // activities is added once per activity, so duplicates are possible.
        intent.addCategory(Intent.CATEGORY_HOME);
        List<String> launcherName = new ArrayList<String>();
        // Errors leave the list as filled so far, possibly empty, instead of reaching the caller.
        try {
            List<ResolveInfo> resolves = pContext.getPackageManager().queryIntentActivities(intent, 0);
            if (resolves != null) {
                for (ResolveInfo resolveInfo : resolves) {
                    launcherName.add(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable t) {}
        return launcherName;
    }

    private static String findFavoritesAuthority(Context pContext,
            String pLuancherPackageName) {
        String _authority = null;
        try {
            // getPackageInfo throws when the package is not installed; the catch below logs this
            // and null is returned.
            PackageInfo _packages = pContext.getPackageManager().getPackageInfo(
                    pLuancherPackageName,
                    PackageManager.GET_PROVIDERS);

            ProviderInfo[] pis = _packages.providers;
            if (pis != null) {
                for (ProviderInfo provider : pis) {
                    boolean hasFavorites = false;

                    // Three read-permission tests run per provider, in order: exactly
                    // <package>.permission.READ_SETTINGS, then any permission containing
                    // .READ_SETTINGS, then one fixed permission name. Each match is confirmed with
                    // hasFavorites, and the first confirmed provider's authority is returned.
                    String _tPermission = pLuancherPackageName
                            + ".permission.READ_SETTINGS";
                    if (provider.readPermission != null
                            && provider.readPermission
                                    .equals(_tPermission)) {
                        hasFavorites = hasFavorites(pContext, provider.authority);
                        if (hasFavorites) {
                            return provider.authority;
                        }
                    }

                    if (provider.readPermission != null
                            && provider.readPermission
                                    .contains(".READ_SETTINGS")) {
                        hasFavorites = hasFavorites(pContext, provider.authority);
                        if (hasFavorites) {
                            return provider.authority;
                        }
                    }

                    if (provider.readPermission != null
                            && provider.readPermission
                                    .equals("dianxin.permission.ACCESS_LAUNCHER_DATA")) {
                        hasFavorites = hasFavorites(pContext, provider.authority);
                        if (hasFavorites) {
                            return provider.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException("DesktopShortcutUtilV3", e);
        }
        // Only reached when no provider was confirmed, and since _authority is never assigned the
        // result here is always null.
        return _authority;
    }

    private static boolean hasFavorites(Context context, String authority) {
        // Counts any non-null cursor as success, even one with no rows; emptiness is judged later
        // in queryFavoritesUris.
        String _uri = "content://" + authority + "/favorites?notify=true";
        Uri contentUri = Uri.parse(_uri);
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(contentUri, null, null, null, null);
            if (c != null) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            // Logs only the throwable's cause, which prints as null when there is none.
            LogUtil.logError("DesktopShortcutUtilV3", String.valueOf(t.getCause()));
            return false;
        } finally {
            // The finally block runs after the return value is chosen, so the cursor is closed on
            // the true path too.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * UNKNOW covers both having no candidate URIs and a failed query.
     */
    public enum ShortCutState {
        EXIST, UNEXIST, UNKNOW
    }
}
