/*
 * Sends one analytics item for the auto-start state checked after the user comes back from the
 * vendor settings page. The vendor and SDK level come from Build.MANUFACTURER, read inside a try
 * so that a failed read becomes an empty string and nothing is reported. Each vendor branch reads
 * that vendor's own status or guide check and maps it to an item id. The Gionee branch, unlike
 * AutoStartPermissionManager, also requires Lollipop or later.
 */
package com.tencent.gallerymanager.autostart2;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

/**
 * 返回之后status上报
 *
 */

public class AutoStartResultReporter {
    public static void reportVendorStatus() {
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer;
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
            manufacturer = "";
        }

        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi") && sdkInt >= Build.VERSION_CODES.KITKAT) {
            int state = MiuiAutoStart.getMiuiAutoStartState();
            if (state == 0) {
                ReportFacade.addItem(82043);
            } else {
                ReportFacade.addItem(82044);
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            // 权限检测上报
            int status = VivoAutoStart.getVivoAutoStartStatus();
            // Three outcomes are reported: 0, -1, and any other value as the third id.
            if (status == 0) {
                ReportFacade.addItem(82057);
            } else if (status == -1){
                ReportFacade.addItem(82058);
            } else {
                ReportFacade.addItem(82059);
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // 华为5.0以上直接支持
            if(HuaweiAutoStart.shouldShowGuide()){
                ReportFacade.addItem(82064);
            } else {
                ReportFacade.addItem(82066);
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // Oppo5.0以上直接支持
            if (OemPermissionLauncher.shouldShowGuide()){
                ReportFacade.addItem(82050);
            } else {
                ReportFacade.addItem(82052);
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee") && sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // 金立5.0以上直接支持
            int staus = GioneeAutoStart.getAutoStartStatus();
            // By GioneeAutoStart's contract, -1 means not in the auto-start list, 0 means in it,
            // and 2 means the check failed. The 2 case falls to the last branch.
            if (staus == -1){
                ReportFacade.addItem(82037);
            } else if (staus == 0) {
                ReportFacade.addItem(82036);
            } else {
                ReportFacade.addItem(82038);
            }
        }
    }
}
