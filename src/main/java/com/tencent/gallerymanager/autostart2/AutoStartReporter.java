/*
 * Sends analytics items for the auto-start page, picking the item id by manufacturer from
 * DeviceInfo2. reportResult sends one of two ids for Xiaomi, vivo and Gionee, depending on whether
 * the result is 0. The page open and close reports use private predicates. For vivo, Huawei, OPPO
 * and Gionee, these also require the vendor helper's status to be non-zero. Other devices report
 * nothing.
 */
package com.tencent.gallerymanager.autostart2;

import android.os.Build;
import android.text.TextUtils;

import app.storage.DeviceInfo2;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

/**
 * 启动项 注册页面上报
 *
 */

public class AutoStartReporter {
    /**
     * Unlike the predicates below, this checks only the manufacturer and not the SDK level. Any
     * non-zero result, including negative ones, takes the second id.
     */
    public static void reportResult(int result) {
        String manu = DeviceInfo2.getManufacturer();
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("xiaomi")) {
            if (result == 0) {
                ReportFacade.addItem(82041);
            } else {
                ReportFacade.addItem(82042);
            }
        } else if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("vivo")) {
            if (result == 0) {
                ReportFacade.addItem(82055);
            } else {
                ReportFacade.addItem(82056);
            }
        } else if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("gionee")) {
            if (result == 0) {
                ReportFacade.addItem(82034);
            } else {
                ReportFacade.addItem(82035);
            }

        }
    }

    public static void reportPageOpened() {
        String manu = DeviceInfo2.getManufacturer();
        // The predicates are tried in the order vivo, Huawei, Xiaomi, OPPO, Gionee, and at most
        // one item is sent. For example, a vivo device whose compat status is 0 fails isVivo and
        // matches nothing else, so nothing is reported.
        if (isVivo(manu)) {
            ReportFacade.addItem(82053);
        } else if (isHuawei(manu)) {
            ReportFacade.addItem(82060);
        } else if (isXiaomi(manu)) {
            ReportFacade.addItem(82039);
        } else if (isOppo(manu)) {
            ReportFacade.addItem(82046);
        } else if (isGionee(manu)) {
            ReportFacade.addItem(82032);
        }
    }

    public static void reportPageClosed() {
        String manu = DeviceInfo2.getManufacturer();
        if (isVivo(manu)) {
            ReportFacade.addItem(82054);
        } else if (isHuawei(manu)) {
            ReportFacade.addItem(82061);
        } else if (isXiaomi(manu)) {
            ReportFacade.addItem(82040);
        } else if (isOppo(manu)) {
            ReportFacade.addItem(82047);
        } else if (isGionee(manu)) {
            ReportFacade.addItem(82033);
        }
    }

    private static boolean isXiaomi(String manu) {
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("xiaomi")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    private static boolean isVivo(String manu) {
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("vivo")) {
            // Uses the compat status, not getVivoAutoStartStatus, which AutoStartResultReporter
            // uses.
            return VivoAutoStart.getVivoAutoStartStatusCompat() != 0;
        }
        return false;
    }

    private static boolean isHuawei(String manu) {
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("huawei") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HuaweiAutoStart.getDefaultStatus always returns 2, so this is true for every Huawei
            // device on Lollipop or later.
            return HuaweiAutoStart.getDefaultStatus() != 0;
        }
        return false;
    }

    private static boolean isOppo(String manu) {
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("oppo")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int status = OemPermissionLauncher.getRequestCode();
            return status != 0;
        }
        return false;
    }

    private static boolean isGionee(String manu) {
        if (!TextUtils.isEmpty(manu) && manu.equalsIgnoreCase("gionee")) {
            return GioneeAutoStart.getStatusForUi() != 0;
        }
        return false;
    }
}
