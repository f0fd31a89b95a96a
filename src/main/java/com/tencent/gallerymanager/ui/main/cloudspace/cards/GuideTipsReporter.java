package com.tencent.gallerymanager.ui.main.cloudspace.cards;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.main.tips.TipsPopManager;

/**
 * Analytics for the cloud backup guide card. Guide events are reported only when the int pref
 * equals 1. The boolean pref then picks one of two event ids, so each guide event has a pair of
 * ids.
 */
public class GuideTipsReporter {

    /**
     * 显示引导
     */
    public static void reportGuideShow() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                ReportFacade.addItem(84903);
            } else {
                ReportFacade.addItem(84895);
            }
        }
    }

    /**
     * 点击喜欢
     */
    public static void reportGuideLikeClick() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                ReportFacade.addItem(84902);
            } else {
                ReportFacade.addItem(84894);
            }
        }
    }

    /**
     * 点击关闭
     */
    public static void reportGuideCloseClick() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                ReportFacade.addItem(84901);
            } else {
                ReportFacade.addItem(84893);
            }
        }
    }

    /**
     * 点击x
     */
    public static void reportGuideXClick() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                ReportFacade.addItem(84900);
            } else {
                ReportFacade.addItem(84892);
            }
        }
    }

    /**
     * 上次备份时间 显示
     */
    public static void reportLastBackupTimeShow() {
        // The last-backup-time events, refresh and close are reported without the pref checks.
        ReportFacade.addItem(84906);
    }

    /**
     * 上次备份时间 关闭
     */
    public static void reportLastBackupTimeClose() {
        ReportFacade.addItem(84907);
    }

    /**
     * 上次备份时间 点击
     */
    public static void reportLastBackupTimeClick() {
        ReportFacade.addItem(84905);
    }

    /**
     * 滑动引导照片
     */
    public static void reportGuidePhotoSlide(int index, int type) {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                // The parameter is sent as "index;type"; for example, index 2 and type 1 give
                // "2;1".
                ReportFacade.addParamValues(84904, index + ";" + type);
            } else {
                ReportFacade.addParamValues(84896, index + ";" + type);
            }
        }
    }

    /**
     * 开启自动备份 点击开始备份
     */
    public static void reportStartBackupClick() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                // With the switch pref on, the click produces two events: this one always, and a
                // second whose id depends on whether tips popup 6 is showing.
                ReportFacade.addItem(84909);
                if (TipsPopManager.getInstance().isShowing(6))
                    ReportFacade.addItem(84910);
                else
                    ReportFacade.addItem(84911);
            } else {
                ReportFacade.addItem(84898);
            }
        }
    }

    /**
     * 开启自动备份 点击打开开关
     */
    public static void reportSwitchOpenClick() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
                ReportFacade.addItem(84908);
            } else {
                ReportFacade.addItem(84897);
            }
        }
    }

    /**
     * 刷新引导
     */
    public static void reportGuideRefresh() {
        ReportFacade.addItem(84891);
    }

    /**
     * 关闭引导
     */
    public static void reportGuideClose() {
        ReportFacade.addItem(84899);
    }

    /**
     * The cloud config's percentage draw put this device in the group with the guide tips switched
     * on (BusinessCloudConfig); sent as a named event, no item id exists for it.
     */
    public static void reportCloudTipsHide() {
        BeaconReporter.reportCount("CloudGuideTips_SwitchOn", 1);
    }

    /**
     * The draw put this device in the group with the guide tips switched off.
     */
    public static void reportCloudTipsAppear() {
        BeaconReporter.reportCount("CloudGuideTips_SwitchOff", 1);
    }

    /**
     * An upload entry (cloud add button, "jump to upload") was tapped while the guide runs; sent
     * as a named event, no item id exists for it.
     */
    public static void reportGuideExposure() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            BeaconReporter.reportCount("CloudGuideTips_UploadEntry", 1);
        }
    }

    /**
     * Uploads started from a guide entry: source is the caller's tag (for example 2 album detail,
     * 5 all cloud photos), count the number of photos reported by the callback.
     */
    public static void reportGuideProgress(int source, int count) {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            BeaconReporter.reportCount("CloudGuideTips_Upload_" + source, count);
        }
    }

    /**
     * The photo tab came back into view while the guide runs (the guide was passed by); sent as a
     * named event, no item id exists for it.
     */
    public static void reportGuideSkip() {
        if (PrefStore.getInstance().getInt("string_cloud_guide_backup_tips", 0) == 1) {
            BeaconReporter.reportCount("CloudGuideTips_Skip", 1);
        }
    }
}
