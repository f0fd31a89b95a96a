/*
 * Suggests cleaning screenshots when external storage is low. isReady checks free space first and
 * only then scans local screenshots, summing the sizes of those not being uploaded and remembering
 * the newest one's path. The card shows that image and the summed size, and tapping opens the
 * album slimming page.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;

import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.util.FileSizeUtil;

import java.util.ArrayList;

/**
 * 截图清理任务：存储空间不足2G且截图可清理超过20M时提示
 */

public class ScreenshotCleanTask extends BaseTask {

    private String topImagePath = "";
    /**
     * Byte total of the last scan; getExtraText formats it, so it reflects the most recent isReady
     * that got past the storage check.
     */
    private long totalSize = 0;

    public ScreenshotCleanTask() {
        super(1002, "清理截图照片任务", 1000);
    }

    private long scanScreenshots() {
        long topImageTime = 0;
        totalSize = 0;
        ArrayList<ImageInfo> images = ImageManager.getInstance().getLocalImages("xx_media_type_screenshot");
        if (images == null) {
            return totalSize;
        }
        for (ImageInfo info : images) {
            // 过滤【正在上传】的图片
            if (TransmitStateManager.getInstance().isCloudUploadActive(info.path)) {
                continue;
            }
            totalSize += info.size;
            // Strictly newer wins, so among equal creation times the first one in list order stays
            // the cover.
            if (info.createTime > topImageTime) {
                topImagePath = info.path;
                topImageTime = info.createTime;
            }
        }
        return totalSize;
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        AlbumSlimmingActivity.startWithType(activity, 2, 117);
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(1, topImagePath);
    }

    @Override
    public String getExtraText() {
        return String.format("看这%s截图能腾点存储不", FileSizeUtil.formatSize(totalSize));
    }

    @Override
    public boolean isReady() {
        long availableSize = StorageUtil.getExternalAvailableSize();
        String tag = AiTaskManager.TAG;
        String storeLog = "store=" + availableSize / 1024 / 1024 / 1024 + "G";
        // The L suffix makes the product a long; as an int, 2 * 1024 * 1024 * 1024 would overflow.
        // The scan is skipped entirely when 2 GiB or more is free.
        if (availableSize < 2 * 1024 * 1024 * 1024L) { // 存储空间小于2g
            long cleanSize = scanScreenshots();
            String sizeLog = "CleanScreenShot size=" + cleanSize;
            // Strictly more than 20,971,520 bytes; exactly 20 MiB does not qualify.
            if (cleanSize > 20 * 1024 * 1024) { // 清理照片总阈值-20M
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShowFirst() {
        return true;
    }

    @Override
    public String getName() {
        return "存储快扛不住了～";
    }

}
