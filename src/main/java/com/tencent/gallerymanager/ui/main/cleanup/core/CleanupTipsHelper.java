/*
 * Decides when to show cleanup tips and totals the local media that could be freed. shouldShowTips
 * handles type 20000 and type 14, using cloud-set cool-down days and size thresholds plus a
 * last-shown time kept in PrefStore; it returns false for any other type. getBackedUpLocalImages
 * collects local timeline images that pass a cache-key check and still exist on disk. The summing
 * code skips images from the last seven days when the K_L_L_P flag is set. showCleanupTipsIfNeeded
 * fires at most once until I_F_C_U_T is set back to true, which resetTipsFlags does.
 */
package com.tencent.gallerymanager.ui.main.cleanup.core;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.BusinessCloudConfig;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.TimedEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.storage.MmkvPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 清理提示助手类
 */
public class CleanupTipsHelper {

    /**
     * 判断是否应该显示清理提示
     * x = 冷却时间(天), y = 触发大小
     * A. x = -2, 永远不弹
     * B. x = -1, y = -1, 首次生效后不再弹
     * C. x = -1, y > 0, 满足大小条件即弹
     * D. x = 0, y > 0, 只要满足大小条件即弹
     * E. x > 0, y > 0, 距离上次x天后再弹且大于y
     */
    public static boolean shouldShowTips(int type, int currentSizeMb) {
        // These defaults only matter for the two known types; any other type returns before they
        // are read.
        boolean reachThreshold = false;
        int typeDay = 1;
        int typeMb = 1;
        long lastTipsTime = -1; // 上次弹出提示的时间

        if (type == 20000) {
            typeDay = BusinessCloudConfig.getCleanupScreenDay();
            lastTipsTime = PrefStore.getInstance().getLong("T_S_C_S", -1L);
            typeMb = BusinessCloudConfig.getCleanupScreenMb();
        } else if (type == 14) {
            typeDay = BusinessCloudConfig.getCleanupTextDay();
            lastTipsTime = PrefStore.getInstance().getLong("T_S_C_T", -1L);
            typeMb = BusinessCloudConfig.getCleanupTextMb();
        } else {
            return false;
        }

        // A: x == -2, 永远不弹
        if (typeDay == -2) {
            return false;
        }

        // B: x == -1
        if (typeDay < 0) {
            // Any negative day value other than -2 lands here. A stored time above zero means the
            // tip was shown before, so it is never shown again.
            if (lastTipsTime > 0) {
                // 已经弹过了，不再弹
                return false;
            } else {
                // 首次，检查大小
                reachThreshold = currentSizeMb > typeMb;
            }
        } else if (typeDay > 0) {
            // E: x > 0
            if (lastTipsTime < 0) {
                // 没弹过，只检查大小
                reachThreshold = currentSizeMb > typeMb;
            } else {
                // A day value of 3 means 3 × 86,400,000 = 259,200,000 ms must have passed since
                // the last tip. Both checks are strict, so a size equal to the threshold never
                // triggers the tip.
                long current = System.currentTimeMillis();
                // 检查时间和大小
                if (current - lastTipsTime > typeDay * 86400000L) {
                    reachThreshold = currentSizeMb > typeMb;
                }
            }
        } else {
            // C: x == 0, 只检查大小
            reachThreshold = currentSizeMb > typeMb;
        }

        // Stays false when the cool-down has not passed, so only the size check inside each branch
        // can make it true.
        return reachThreshold;
    }

    /**
     * 获取已备份的本地媒体
     */
    public static ArrayList<ImageInfo> getBackedUpLocalImages() {
        long current = System.currentTimeMillis();
        ArrayList<ImageInfo> imageInfoArrayList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        ArrayList<ImageInfo> result = new ArrayList<>();

        for (ImageInfo imageInfo : imageInfoArrayList) {
            // An image is kept only when CloudImageManager.removeCacheKey returns true for its
            // display name and its file still exists; the call runs for every local image.
            if (CloudImageManager.getInstance().removeCacheKey(imageInfo.displayName) && imageInfo.isFileExisting()) {
                result.add(imageInfo);
            }
        }
        String log = "getBackupedLocalImages size = " + result.size() + " eclapse time = "
                + (System.currentTimeMillis() - current);
        return result;
    }

    public static void showCleanupTipsIfNeeded() {
        // The flag defaults to true, so the first call on a fresh install goes on; once cleared,
        // later calls return at once.
        boolean isFirstTips = PrefStore.getInstance().getBoolean("I_F_C_U_T", true);
        if (!isFirstTips) {
            return;
        }
        ArrayList<ImageInfo> result = CleanupTipsHelper.getBackedUpLocalImages();
        if (null == result) {
            return;
        }
        boolean isKeepOneWeek = PrefStore.getInstance().getBoolean("K_L_L_P", false);
        long tipsSize = 0;
        long current = System.currentTimeMillis();
        int tipsCount = 0;
        for (ImageInfo info : result) {
            if (isKeepOneWeek) {
                // 7 × 24 × 3600 × 1000 = 604,800,000 ms. Images created in the last seven days are
                // left out of the size and the count.
                if (info.createTime + 7 * 24 * 3600 * 1000L > current) {
                    continue;
                }
                tipsSize += info.size;
                tipsCount += 1;
            } else {
                tipsSize += info.size;
                tipsCount += 1;
            }
        }
        // The cloud target is compared with the image count, not the byte total. For example,
        // target 50 with 50 eligible images shows the tip.
        int target = BusinessCloudConfig.getCleanupFirstPop();
        String log = "getCleanupTipsSize tipsSize = " + tipsSize + " target = " + target + " tipsCount = " + tipsCount;
        if (tipsCount >= target) {
            // The flag is cleared before the event is posted, so this block runs only once until
            // resetTipsFlags sets it back.
            PrefStore.getInstance().putBooleanValue("I_F_C_U_T", false);
            String sendLog = "EVENT_CLEAN_UP_TIPS_SHOW send cleanSize = " + tipsSize;
            TimedEvent timedEvent = new TimedEvent(0, tipsSize, true);
            EventBus.getDefault().post(timedEvent);
            ReportFacade.addItem(80528);
        }
    }

    /**
     * 获取可清理的备份照片大小
     *
     * @return 可清理的备份照片总大小
     */
    public static long getCleanableSize() {
        // This total goes through the same existence and cache-key filter as the tip count.
        ArrayList<ImageInfo> backupedImages = getBackedUpLocalImages();
        return sumSize(backupedImages);
    }

    // 计算可清理的总大小
    public static long sumSize(ArrayList<ImageInfo> result) {
        // Applies the same keep-one-week filter as showCleanupTipsIfNeeded. The total is a long.
        long sizeToBeCleaned = 0;
        MmkvPreferences prefs = PrefStore.getInstance();
        boolean isKeepOneWeek = prefs.getBoolean("K_L_L_P", false);
        long current = System.currentTimeMillis();
        // An empty list gives 0. Each size is added as a long, so large totals do not overflow an
        // int.
        for (ImageInfo info : result) {
            if (isKeepOneWeek) {
                if (info.createTime + 7 * 24 * 3600 * 1000L > current) {
                    continue;
                }
                sizeToBeCleaned += info.size;
            } else {
                sizeToBeCleaned += info.size;
            }
        }
        return sizeToBeCleaned;
    }

    /**
     * 重置清理提示相关的偏好设置
     */
    public static void resetTipsFlags() {
        // Restores the defaults: keep-one-week off, first tip allowed again, and two other flags
        // set to false.
        MmkvPreferences prefs = PrefStore.getInstance();
        prefs.putBooleanValue("K_L_L_P", false);
        prefs.putBooleanValue("I_F_C_U_T", true);
        prefs.putBooleanValue("R_D_M_T", false);
        prefs.putBooleanValue("R_D_C_S_R", false);
    }
}
