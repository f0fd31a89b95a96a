/*
 * Builds PermDescInfo descriptions, each a group name, a group description and permission items
 * keyed by integer ids, for album lock, auto classify, auto backup, auto scan and background
 * backup. It then launches PermissionActivity with them in the extras "ext_perm_desc" and
 * "ext_from". Which items go in depends on PermissionManager.isAvailable, on the caller's reason
 * for auto scan, and on RomChecker for album lock. Every builder except album lock can return
 * null, and the launchers pass that null on as the extra. Exceptions thrown while launching are
 * caught and printed, so callers never see them.
 */
package com.tencent.gallerymanager.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.PermDescItem;
import com.tencent.gallerymanager.permission.ui.PermissionActivity;
import com.tencent.gallerymanager.util.RomChecker;

import java.util.ArrayList;

public class PermissionGuideLauncher {
    /**
     * Never returns null. Item 6 is always added, item 4 only when available, and item 5 only when
     * RomChecker.isOppo2 is true, in the order 4, 6, 5. For example, with 4 unavailable on another
     * ROM, the list holds just item 6.
     */
    private static PermDescInfo buildAlbumLockInfo(Context context) {
        PermDescInfo permDescInfo = new PermDescInfo();
        permDescInfo.groupName = context.getString(R.string.album_lock);
        permDescInfo.groupDesc = context.getString(R.string.no_permission_can_not_lock);
        permDescInfo.items = new ArrayList<PermDescItem>();
        if (PermissionManager.isAvailable(4)) {
            permDescInfo.items.add(new PermDescItem(4,
                    context.getString(R.string.permission_start_itself),
                    context.getString(R.string.no_permission_can_not_lock_in_time)));
        }
        permDescInfo.items.add(new PermDescItem(6,
                context.getString(R.string.software_use_check),
                context.getString(R.string.can_not_recognition_when_no_start)));
        if (RomChecker.isOppo2()) {
            permDescInfo.items.add(new PermDescItem(
                    5,
                    context.getString(R.string.floating_access_open_guide_title),
                    context.getString(R.string.float_window_2_use_album_lock)));
        }
        return permDescInfo;
    }

    /**
     * Adds at most one item and prefers id 3. When 3 is available, item 4 is left out even if it
     * is available too. It returns null when neither is available.
     */
    private static PermDescInfo buildAutoClassifyInfo(Context context) {
        if (PermissionManager.isAvailable(3)) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getString(R.string.permissions_photo_auto_class);
            permDescInfo.groupDesc = context.getString(R.string
                    .permissions_miss_power_photo_class_later);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(3, context.getString(R
                    .string.permissions_back_save_power), context.getString(R.string
                    .permissions_after_open_class_photo_timely)));
            return permDescInfo;

        } else if (PermissionManager.isAvailable(4)) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getString(R.string.permissions_photo_auto_class);
            permDescInfo.groupDesc = context.getString(R.string
                    .permissions_miss_power_photo_class_later);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(4, context.getString(R
                    .string.permissions_auto_start_power), context.getString(R
                    .string.permissions_after_open_class_photo_timely)));
            return permDescInfo;
        }
        return null;
    }

    /**
     * Returns null unless permission 4 is available. The result is a single-item list.
     */
    private static PermDescInfo buildAutoBackupInfo(Context context) {
        if (PermissionManager.isAvailable(4)) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getString(R.string.auto_backup);
            permDescInfo.groupDesc = context.getString(R.string.auto_backup_cannot_auto_backup);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(4, context.getString(R.string.permission_start_itself),
                    context.getString(R.string.auto_backup_need_auto_run)));
            return permDescInfo;
        }
        return null;
    }

    /**
     * Chooses by the caller's reason, not by isAvailable. Reason 4 or 3 gives a one-item list with
     * that same id; any other reason, for example 5, gives null.
     */
    private static PermDescInfo buildAutoScanInfo(Context context, int reason) {
        if (reason == 4) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getResources().getString(R.string.auto_scan);
            permDescInfo.groupDesc = context.getResources().getString(R.string
                    .no_permission_can_not_auto_scan);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(4, context.getString(R.string
                    .permission_start_itself), context.getString(R.string
                    .auto_scan_after_permission_open)));
            return permDescInfo;
        } else if (reason == 3) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getResources().getString(R.string.auto_scan);
            permDescInfo.groupDesc = context.getResources().getString(R.string
                    .no_permission_can_not_auto_scan);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(3, context.getString(R.string
                    .permissions_back_save_power), context.getString(R.string
                    .auto_scan_after_permission_open)));
            return permDescInfo;
        }
        return null;
    }

    /**
     * Uses the same preference as auto classify: item 3 when available, otherwise item 4,
     * otherwise null.
     */
    private static PermDescInfo buildBackgroundBackupInfo(Context context) {
        if (PermissionManager.isAvailable(3)) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getString(R.string
                    .permissions_photo_background_backup);
            permDescInfo.groupDesc = context.getString(R.string
                    .no_permission_can_not_backup_in_background);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(3, context.getString(R
                    .string.permissions_back_save_power), context.getString(R.string
                    .backup_in_background_after_permission_open)));
            return permDescInfo;
        } else if (PermissionManager.isAvailable(4)) {
            PermDescInfo permDescInfo = new PermDescInfo();
            permDescInfo.groupName = context.getString(R.string
                    .permissions_photo_background_backup);
            permDescInfo.groupDesc = context.getString(R.string
                    .no_permission_can_not_backup_in_background);
            permDescInfo.items = new ArrayList<PermDescItem>();
            permDescInfo.items.add(new PermDescItem(4, context.getString(R
                    .string.permissions_auto_start_power), context.getString(R.string
                    .backup_in_background_after_permission_open)));
            return permDescInfo;
        }
        return null;
    }

    /**
     * Plain startActivity, so no result comes back to the caller.
     */
    private static void startPermissionActivity(Context context, PermDescInfo permDescInfo, int from) {
        try {
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra("ext_perm_desc", permDescInfo);
            intent.putExtra("ext_from", from);
            // Any exception from startActivity is caught and only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's from becomes the request code, and the fixed 53 is sent as ext_from.
     */
    public static void launchAlbumLock(Activity activity, int from) {
        startPermissionActivityForResult(activity, from, buildAlbumLockInfo(activity), 53);
    }

    public static void launchAutoClassify(Context context) {
        // Sends 96 as ext_from. If neither permission is available, the activity gets a null
        // description.
        startPermissionActivity(context, buildAutoClassifyInfo(context), 96);
    }

    public static void launchAutoBackup(Context context) {
        // Sends 64 as ext_from, as does launchAutoBackupForResult below.
        startPermissionActivity(context, buildAutoBackupInfo(context), 64);
    }

    public static void launchAutoBackupForResult(Activity activity, int requestCode) {
        // The caller's requestCode comes back in onActivityResult, and the description may be null
        // when permission 4 is unavailable.
        startPermissionActivityForResult(activity, requestCode, buildAutoBackupInfo(activity),
                64);
    }

    public static void launchAutoScan(Context context, int reason, int from) {
        // Any reason other than 3 or 4 starts the activity with a null description.
        startPermissionActivity(context, buildAutoScanInfo(context, reason), from);
    }

    public static void launchBackgroundBackup(Context context, int from) {
        startPermissionActivity(context, buildBackgroundBackupInfo(context), from);
    }

    /**
     * Same extras as startPermissionActivity, but started for result so the activity's
     * onActivityResult receives requestCode.
     */
    private static void startPermissionActivityForResult(Activity activity, int requestCode, PermDescInfo permDescInfo, int from) {
        try {
            Intent intent = new Intent(activity, PermissionActivity.class);
            intent.putExtra("ext_perm_desc", permDescInfo);
            intent.putExtra("ext_from", from);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
