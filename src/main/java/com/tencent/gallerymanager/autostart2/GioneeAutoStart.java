/*
 * Opens the Gionee software manager and checks whether this package may start on boot. The
 * software manager's versionName is reduced to its digits. That number picks the guide animation
 * shown over the settings page. It also picks the status check: the enabled state of boot
 * receivers for version codes up to 306, or a query of the roster content provider above that.
 * Both checks return 0 for allowed, -1 for not allowed and 2 when the check throws.
 */
package com.tencent.gallerymanager.autostart2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GioneeAutoStart {

    public static void openAutoStartPage(Activity activity, int code) {

        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If this launch throws, the guide overlay below is skipped because both are inside
            // the same try.
            activity.startActivityForResult(i, code);

            Bundle b = new Bundle();
            b.putInt("RAW_ID", getRawId());
            b.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
            GuideOverlayToast.show(AppContextHolder.context, b).showWithDelay();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Maps the software manager version to a guide animation. For example, "2.0.5" becomes 205
     * (below 206) and picks gioneestartup2, "2.1.0" becomes 210 and picks gioneestartup1, and
     * "3.0.0" becomes 300 and keeps gioneestartup3. An empty or unreadable version also keeps
     * gioneestartup3.
     */
    private static int getRawId() {
        String romVersion = getRomVersionName();
        int ret = R.raw.gioneestartup3;
        if (!TextUtils.isEmpty(romVersion)) {
            // 提取出数字ROM id
            Pattern compile = Pattern.compile("[^0-9]");
            Matcher matcher = compile.matcher(romVersion);
            String target = matcher.replaceAll("");
            int ver = Integer.valueOf(target.trim());

            if (ver < 206) {
                ret = R.raw.gioneestartup2;
            } else if (ver < 300) {
                ret = R.raw.gioneestartup1;
            }
        }
        return ret;
    }

    private static String getRomVersionName() {
        try {
            PackageInfo pi = AppContextHolder.context.getPackageManager().getPackageInfo("com.gionee.softmanager", 0);
            String romVersion = pi.versionName;
            return romVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 按软件管家版本选择检测方式
     *
     * @return 0：已加入自启
     * -1：未加入自启
     * 2：获取异常
     */
    public static int getAutoStartStatus() {
        int ret = -1;
        // The version is compared as concatenated digits, so "3.0.6" gives 306 and uses the
        // receiver check, while "3.1.0" gives 310 and uses the roster. A missing package gives 0
        // and takes the receiver check.
        if (getRomVersionCode() <= 306) {
            ret = queryBootReceiverStatus(AppContextHolder.context);
        } else {
            ret = queryRosterStatus(AppContextHolder.context);
        }
        return ret;
    }

    private static int getRomVersionCode() {
        String romVersion = getRomVersionName();
        if (!TextUtils.isEmpty(romVersion)) {
            // 提取出数字ROM id
            Pattern compile = Pattern.compile("[^0-9]");
            Matcher matcher = compile.matcher(romVersion);
            String target = matcher.replaceAll("");
            return Integer.valueOf(target.trim());
        }
        return 0;
    }

    /**
     * 返回自启动状态，取值同 getAutoStartStatus
     */
    public static int getStatusForUi() {
        return GioneeAutoStart.getAutoStartStatus();
    }

    /**
     * 查询自启名单
     *
     * @return 0：已加入自启
     * -1：未加入自启
     * 2：获取异常
     */
    public static int queryRosterStatus(Context ctx) {
        // Starts at 2, so an exception during the query keeps 2. A null cursor and an empty result
        // both give -1. Any matching row of type allowboot for this package gives 0.
        int result = 2;
        ContentResolver contentResolver = ctx.getContentResolver();
        try {
            Uri uri = Uri.parse("content://com.amigo.settings.RosterProvider/rosters");
            String where = "usertype = 'allowboot' and packagename = ?";

            Cursor cursor = contentResolver.query(uri, null, where, new String[]{"com.tencent.gallerymanager"}, null);

            if (null != cursor) {
                int count = cursor.getCount();

                if (count > 0) {
                    result = 0;
                } else {
                    result = -1;
                }

                cursor.close();
            } else {
                result = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检测开机广播接收者是否可用
     *
     * @param context
     * @return 0：已加入自启
     * -1：未加入自启
     * 2：获取异常
     */
    public static int queryBootReceiverStatus(Context context) {
        int result = 2;
        Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        PackageManager pm = context.getPackageManager();
        try {
            // GET_DISABLED_COMPONENTS includes receivers that were turned off, so they can be seen
            // and their enabled setting tested.
            List<ResolveInfo> resolveInfoList = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ActivityInfo info = resolveInfo.activityInfo;
                ApplicationInfo applicationInfo = info.applicationInfo;
                //非系统
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (applicationInfo.packageName.equals("com.tencent.gallerymanager")) {
                        ComponentName com = new ComponentName(applicationInfo.packageName, info.name);
                        int enabled_res = pm.getComponentEnabledSetting(com);
                        // Both DEFAULT and ENABLED count as allowed; only an explicit DISABLED
                        // does not. The first such receiver returns 0 at once.
                        if (enabled_res != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            return 0;
                        }
                    }
                }
            }
            result = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
