/*
 * Gathers a snapshot of settings, account state, permissions, shortcuts and content counts, and
 * reports each one as an event item, a value or a Beacon report. reportUsageStats is the single
 * public entry point. It is gated by UserInfoUploader.isDailyUploadDue and stamps S_D_U_L_N at
 * once, so a second call within 4 hours returns immediately. Inside, some steps have their own
 * PrefStore timestamps: 2-hour cached counts, a daily block and a 6-hourly block. Because of
 * these, not every figure is recomputed on each run. Private helpers cover screenshot folders,
 * shortcuts, face clusters, classification and story statistics.
 */
package com.tencent.gallerymanager.stats;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.DeviceInfo2;

import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.autobackup.AutoBackupManager;
import com.tencent.gallerymanager.autostart2.AutoStartResultReporter;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.cloud.album.AlbumListLoader;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.database.FaceCoverDao;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.advertisement.db.AdDatabase;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;
import com.tencent.gallerymanager.notification.desktop.topapp.RunningTaskUtil;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.report.log.UserInfoUploader;
import com.tencent.gallerymanager.newmachine.ProfileReporter;
import com.tencent.gallerymanager.report.usage.UsageStore;
import com.tencent.gallerymanager.service.PhotoCountReporter;
import com.tencent.gallerymanager.service.screenshot.ScreenshotWatcher;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.ui.main.more.MoreSettingActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide.AccessHelper;
import com.tencent.gallerymanager.util.ShortcutHelper;
import com.tencent.gallerymanager.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatReporter {
    /**
     * Most checks add exactly one id from a pair or a triple, so each state is reported whether a
     * feature is on or off.
     */
    public static void reportUsageStats() {
        if (!UserInfoUploader.isDailyUploadDue()) {
            return;
        }
        // The timestamp is written before any reporting. If a later step throws, the next attempt
        // still waits out the full window.
        PrefStore.getInstance().putLongValue("S_D_U_L_N", System.currentTimeMillis());
        boolean isLogin = AccountInfoManager.getInstance().isLoggedIn();
        if (isLogin) {
            ReportFacade.addItem(80111);
        } else {
            ReportFacade.addItem(80112);
        }

        // scanStatus values other than 0 and 1 add no item.
        int scanStatus = ImageManager.scanStatus;
        if (scanStatus == 0) {
            ReportFacade.addItem(80140);
        } else if (1 == scanStatus) {
            ReportFacade.addItem(80139);
        }

        if (PrefStore.getInstance().getBoolean("IS_USC_NOTIFY", false)) {
            ReportFacade.addItem(80162);
        } else {
            ReportFacade.addItem(80161);
        }
        //勾选上传原图
        boolean uploadQuality = PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", MoreSettingActivity.defaultOriginalQuality);
        if (uploadQuality) {
            ReportFacade.addItem(80218);
            ReportFacade.addItem(81232);
        } else {
            ReportFacade.addItem(80217);
            ReportFacade.addItem(81233);
        }
        //仅Wifi上传
        if (PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true)) {
            // This branch is reached when IS_WIFI_ONLY is true or unset, because the default is
            // true.
            ReportFacade.addItem(80219);
        } else {
            ReportFacade.addItem(80220);
        }
        if (PrefStore.getInstance().getBoolean("K_L_L_P", false)) {
            ReportFacade.addItem(80539);
        } else {
            ReportFacade.addItem(80540);
        }
        // Only a positive stored value adds an item. Zero or an unset key adds nothing, with no
        // paired id.
        long bindTime = PrefStore.getInstance().readLong("CLSI_BT", 0);
        if (bindTime > 0) {
            ReportFacade.addItem(80613);
        }
        String bindBabyName = PrefStore.getInstance().getString("CLSI_BBN", "");
        if (!TextUtils.isEmpty(bindBabyName)) {
            ReportFacade.addItem(80614);
        }

        PaymentManager.getInstance().reportVipStatus();
        AutoStartResultReporter.reportVendorStatus();
        reportScreenshotCount();
        // A state of 1 or 0 gets its own id. Any other value, including negatives, falls to the
        // third id.
        int floatWindowState = AccessHelper.getFloatWindowState2();
        if (floatWindowState == 1) {
            ReportFacade.addItem(80320);
        } else if (floatWindowState == 0) {
            ReportFacade.addItem(80321);
        } else {
            ReportFacade.addItem(80322);
        }
        if (ScreenshotWatcher.isScreenshotOn()) {
            ReportFacade.addItem(80337);
        } else {
            ReportFacade.addItem(80338);
        }
        if (AccountInfoManager.getInstance().hasUserId()) {
            ReportFacade.addItem(80641);
        } else {
            ReportFacade.addItem(80642);
        }
        if (AccountInfoManager.getInstance().isVip()) {
            ReportFacade.addItem(81052);
        }
        // Parameter values are added only for a positive count, but the Beacon total below is sent
        // even when the count is 0.
        int cloudPhoto = PrefStore.getInstance().getInt("P_P_C", 0);
        if (cloudPhoto > 0) {
            ReportFacade.addParamValues(80721, ReportKeys.buildEventIdKey(cloudPhoto));
        }
        BeaconReporter.reportUserStatusTotal(4, cloudPhoto);
        String header = PrefStore.getInstance().getString("H_C_U_SETTING", "");
        if (!TextUtils.isEmpty(header)) {
            ReportFacade.addItem(80679);
        }

        // 数量每2小时重新统计一次，其余时间读取缓存值
        int gifCount;
        // 7200000 ms is 2 hours. When the R_G_C_T interval has expired, the GIF count is queried
        // and cached in R_G_C. Otherwise the cached value is used, which is 0 if nothing was ever
        // stored.
        if (TimeUtils.isIntervalExpired("R_G_C_T", 7200000L)) {
            gifCount = StoryGifDao.getInstance(AppContextHolder.appContext).countGifs();
            PrefStore.getInstance().putIntValue("R_G_C", gifCount);
        } else {
            gifCount = PrefStore.getInstance().getInt("R_G_C", 0);
        }
        if (gifCount > 0) {
            ReportFacade.addIntValue(80179, gifCount);
            ReportFacade.addParamValues(80730, ReportKeys.buildSimpleKey(gifCount));
        }

        int adCount;
        // Same 2-hour caching pattern for the ad count, using the A_G_C_T and A_G_C keys.
        if (TimeUtils.isIntervalExpired("A_G_C_T", 7200000L)) {
            adCount = AdDatabase.getInstance(AppContextHolder.appContext)
                    .getAdCount();
            PrefStore.getInstance().putIntValue("A_G_C", adCount);
        } else {
            adCount = PrefStore.getInstance().getInt("A_G_C", 0);
        }
        if (adCount > 0) {
            ReportFacade.addIntValue(80728, adCount);
            ReportFacade.addParamValues(80729, ReportKeys.buildKey(adCount));
        }
        reportGifShortcut();
        reportCleanShortcut();

        //上传的照片和视频数
        int upTotalPic = PrefStore.getInstance().getInt("U_T_P_C", -1);
        // The -1 default separates a never-stored total from a real zero. The video total is
        // reported only when the photo total exists.
        if (upTotalPic >= 0) {
            BeaconReporter.reportPhotoTotal(upTotalPic);
            int upTotalVideo = PrefStore.getInstance().getInt("U_T_V_C", -1);
            if (upTotalVideo >= 0) {
                BeaconReporter.reportVideoTotal(upTotalVideo);
            }
        }
        BeaconReporter.reportGeoPosition(1 == ImageManager.scanStatus);
        reportClassificationStats();
        reportStoryStats();
        long now = System.currentTimeMillis();
        //上报用户画像
        if (now - PrefStore.getInstance().getLong("P_R_L_T", 0) > 86400000L) {
            ProfileReporter.reportPhotoProfile();
        }
        if (now - PrefStore.getInstance().getLong("S_D_U_L", 0) > 86400000L) {
            // S_D_U_L is stamped before the config read. If AppConfig throws, the catch keeps the
            // rest of the report running.
            PrefStore.getInstance().putLongValue("S_D_U_L", now);
            //定时备份图片频率
            try {
                long backupfrequency = com.tencent.gallerymanager.config.AppConfig.getLong(AppContextHolder.appContext, "W_P_I_INT", 86400000L);
                // 86400000 is one day and 604800000 is seven days. Any other configured interval
                // adds no item.
                if (backupfrequency == 86400000L) {
                    //每天备份
                    ReportFacade.addItem(81517);
                } else if (backupfrequency == 604800000L) {
                    ReportFacade.addItem(81518);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 每6小时上报一次
        if (now - PrefStore.getInstance().getLong("S_D_U_S_L", 0) > 21600000L) {
            // 21600000 ms is 6 hours. The stamp is written before reportClassify and
            // UsageStore.reportAndClear run.
            PrefStore.getInstance().putLongValue("S_D_U_S_L", now);
            reportClassify();
            UsageStore.reportAndClear();
        }
        if (isLogin) {
            // The album item is added from the callback. A null or empty list reports 81229, and
            // any other list reports 81228.
            CloudImageManager.getInstance().reloadAlbums(new AlbumListLoader.AlbumListCallback() {
                @Override
                public void onResult(int result, ArrayList<CloudAlbum> list) {
                    if (list != null && list.size() > 0) {
                        ReportFacade.addItem(81228);
                    } else {
                        ReportFacade.addItem(81229);
                    }
                }
            });
            //绑定手机
            if (MobilePhoneHelper.isPhoneBound()) {
                ReportFacade.addItem(81236);
            } else {
                ReportFacade.addItem(81237);
            }
            // This value is read from AccountPrefs, not PrefStore. Logged-out users also get
            // 84449, the same id as a logged-in user with no stored value.
            long scTime = AccountPrefs.getInstance().getLong("S_U_I", 0);
            if (scTime > 0) {
                ReportFacade.addItem(84450);
            } else {
                ReportFacade.addItem(84449);
            }
        } else {
            ReportFacade.addItem(84449);
        }

        //是否有通知监听权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Boolean result is auto-unboxed. Since this call is already inside a Lollipop
            // check, the helper's pre-Lollipop branch is never used from here.
            ReportFacade.addItem(hasNotificationListenerPermission() ? 81272 : 81273);
        }

        //检测锁定应用
        if (LockedPackageStore.isAlbumLockEnabled(AppContextHolder.appContext)) {
            // contains and remove rely on AppInfo.equals against an entry that has only its
            // package name set. For example, with [that package, X] the run adds 81278 and 81277,
            // removes the entry, and adds 81279 because one app remains.
            List<AppInfo> packageList = AlbumLockManager.getInstance().getAlbumLockApps();
            AppInfo gallery_infos = new AppInfo();
            gallery_infos.setPackageName("com.tencent.gallerymanager");
            if (packageList != null && packageList.size() > 0) {
                ReportFacade.addItem(81278);
                if (packageList.contains(gallery_infos)) {
                    ReportFacade.addItem(81277);
                    packageList.remove(gallery_infos);
                }
                if (packageList.size() > 0) {
                    ReportFacade.addItem(81279);
                }
            }
        }
        //是否有权限获取最近任务
        ReportFacade.addItem(RunningTaskUtil.canGetTopTask(AppContextHolder.appContext) ? 81291 : 81290);
        // For a logged-in VIP with album lock disabled, this block adds nothing. Users who are
        // logged out or not VIP always get both 81253 and 81254.
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip()) {
            if (LockedPackageStore.isAlbumLockEnabled(AppContextHolder.appContext)) {
                List<AppInfo> packageList = AlbumLockManager.getInstance().getAlbumLockApps();
                boolean albumlock = packageList != null && packageList.size() > 0;
                boolean openvip = AccountInfoManager.getInstance().isPremiumUser();
                if (albumlock) {
                    ReportFacade.addItem(81258);
                }
                if (openvip) {
                    ReportFacade.addItem(81259);
                }
                //同时打开
                if (openvip && albumlock) {
                    ReportFacade.addItem(81257);
                }
                // Exactly one of 81255 and 81256 is added. When both flags hold, 81257 is added as
                // well.
                if (!openvip && !albumlock) {
                    ReportFacade.addItem(81255);
                } else {
                    ReportFacade.addItem(81256);
                }
            }
        } else {
            ReportFacade.addItem(81253);
            ReportFacade.addItem(81254);
        }


        //自动备份是否开启
        if (AutoBackupManager.isBackupEnabled() && AccountInfoManager.getInstance().isVip()) {
            ReportFacade.addItem(81641);
        } else {
            ReportFacade.addItem(82255);
        }

        // The threshold 524288000 is 500 × 1024 × 1024.
        if (StorageUtil.getExternalAvailableSize() > 524288000L) {
            ReportFacade.addItem(82908);
        } else {
            ReportFacade.addItem(82909);
        }

        reportFaceClusters();



        // The photo-count check is the last step of every run that passes the daily gate.
        PhotoCountReporter.checkPhotoCountUpload();
    }

    /**
     * Counts direct entries, both files and subdirectories, through File.list. An empty path, a
     * missing path, a non-directory or a null listing gives 0.
     */
    private static int countFiles(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }
        File file = new File(dir);
        if (file.exists() && file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                return files.length;
            }
        }
        return 0;
    }

    /**
     * Permission counts as granted when either the stored H_S_PPID4 flag or the system's
     * enabled-listener list includes this package. Before Lollipop the method returns true.
     */
    private static Boolean hasNotificationListenerPermission() {
        Boolean ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Boolean localGranted = PrefStore.getInstance().getBoolean("H_S_PPID4", false);
            Boolean systemGranted = NotificationManagerCompat.getEnabledListenerPackages(AppContextHolder.appContext)
                    .contains(AppContextHolder.appContext.getPackageName());
            ret = localGranted || systemGranted;
        } else {
            ret = true;
        }
        return ret;
    }

    private static void reportClassify() {
        com.tencent.gallerymanager.v.datareport.page.ClassifyReporter.uploadClassifyReport();
    }

    /**
     * Runs only once T_I_C_F has been set. An unset flag reads as false.
     */
    private static void reportClassificationStats() {
        if (!PrefStore.getInstance().getBoolean("T_I_C_F", false)) {
            return;
        }
        ClassifyReporter.reportAll();
    }

    /**
     * 上报清理垃圾入口快捷方式
     */
    private static void reportCleanShortcut() {
        // Each of the three states maps to one id. Any other state adds nothing.
        ShortcutHelper.ShortcutState shortcutState = ShortcutHelper.hasCleanCacheShortcut(AppContextHolder.appContext);
        if (shortcutState == ShortcutHelper.ShortcutState.EXIST) {
            ReportFacade.addItem(83478);
        } else if (shortcutState == ShortcutHelper.ShortcutState.UNEXIST) {
            ReportFacade.addItem(83479);
        } else if (shortcutState == ShortcutHelper.ShortcutState.UNKNOW) {
            ReportFacade.addItem(83480);
        }
    }

    /**
     * 人脸聚类数量上报
     */
    private static void reportFaceClusters() {
        // Does nothing until T_I_F_C_F is set. A null face list also adds nothing.
        if (!PrefStore.getInstance().getBoolean("T_I_F_C_F", false)) {
            return;
        }
        ArrayList<ClusterItem> arr = FaceCoverDao.getInstance(AppContextHolder.appContext).getAllFaces();
        if (null != arr) {
            int singleNeedNum = 0;
            // Counts only items with itemId >= 0. For example, ids [-1, 3, 5] give 2 and report
            // 81648; a list with only negative ids reports 81649.
            for (ClusterItem item : arr) {
                if (item.itemId < 0) {
                    continue;
                }
                ++singleNeedNum;
            }
            ReportFacade.addItem(singleNeedNum == 0 ? 81649 : 81648);
        }
    }


    private static void reportGifShortcut() {
        // The OS release and the model string are sent with each Beacon shortcut status, coded 0
        // for exists, 1 for absent and 2 for unknown.
        String osv = DeviceInfo2.getOsRelease();
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        // 是否进行GIF快捷方式收测
        ShortcutHelper.ShortcutState shortcutState = ShortcutHelper.hasGifShortcut(AppContextHolder.appContext);
        if (shortcutState == ShortcutHelper.ShortcutState.EXIST) {
            ReportFacade.addItem(80931);
            BeaconReporter.reportGifShortcutStatus(0, osv, model);
        } else if (shortcutState == ShortcutHelper.ShortcutState.UNEXIST) {
            ReportFacade.addItem(80932);
            BeaconReporter.reportGifShortcutStatus(1, osv, model);
        } else if (shortcutState == ShortcutHelper.ShortcutState.UNKNOW) {
            ReportFacade.addItem(80933);
            BeaconReporter.reportGifShortcutStatus(2, osv, model);
        }
    }

    // 统计截屏目录中的文件数，找到第一个非空目录即上报
    private static void reportScreenshotCount() {
        // Checks Pictures/Screenshots, then DCIM/Screenshots, then the configured folders in
        // order. The first folder with at least one entry is reported and ends the search.
        String path = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String sysPhotoDir = String.format("%1$s/%2$s/Screenshots", path, Environment.DIRECTORY_PICTURES);
        int photoNum = countFiles(sysPhotoDir);
        if (photoNum > 0) {
            ReportFacade.addItem(80286);
            ReportFacade.addParamValues(80288, ReportKeys.buildBaseEventKey(photoNum));
            return;
        }

        String sysDCIMDir = String.format("%1$s/%2$s/Screenshots", path, Environment.DIRECTORY_DCIM);
        int dCIMNum = countFiles(sysDCIMDir);
        if (dCIMNum > 0) {
            ReportFacade.addItem(80286);
            ReportFacade.addParamValues(80288, ReportKeys.buildBaseEventKey(dCIMNum));
            return;
        }

        // The configured list is split on ';' and each entry is trimmed, so "/A; /B" yields "/A"
        // and "/B". Each entry is joined to the storage path with no separator, so it needs its
        // own leading slash. Entries equal to the two system folders are skipped so they are not
        // counted twice.
        String dirs = CloudConfigReader.getCloudSpaceFeedbackObject();
        if (!TextUtils.isEmpty(dirs)) {
            try {
                String[] dirsArr = dirs.split(";");
                if (dirsArr != null) {
                    for (int i = 0; i < dirsArr.length; i++) {
                        String screenshotDir = dirsArr[i].trim();
                        if (!TextUtils.isEmpty(screenshotDir)) {
                            screenshotDir = String.format("%1$s%2$s", path, screenshotDir);
                            if (screenshotDir.equals(sysPhotoDir) || screenshotDir.equals(sysDCIMDir)) {
                                continue;
                            }
                            photoNum = countFiles(screenshotDir);
                            if (photoNum > 0) {
                                ReportFacade.addItem(80286);
                                ReportFacade.addParamValues(80288, ReportKeys.buildBaseEventKey(photoNum));
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private static void reportStoryStats() {
        // Runs only once T_I_S_F has been set. Until then, story statistics are not reported.
        if (!PrefStore.getInstance().getBoolean("T_I_S_F", false)) {
            return;
        }
        ClassifyReporter.reportStoryStats();
    }
}
