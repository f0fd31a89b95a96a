/*
 * Finds large local JPEG timeline photos that can be recompressed (cleanup category type 1), and
 * later compresses the selected ones. Every size it reports is an estimate of 70% of the file
 * size. doClean fills imageCache and the totals, and requestImages compresses each chosen image in
 * place and reports it. onPrepare can stop that loop between images through the shared cancelled
 * flag.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.BaseCleanTask;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.jpegenc.JpegFileCompressor;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 功能说明： 时光机照片压缩
 */
public class TimelineNoScreenshotScanner extends BaseCleanTask {

    /**
     * Share of an image's size reported as recoverable; 2,000,000 bytes counts as 1,400,000.
     */
    private static float RATIO = 0.7f;

    private boolean cancelled = false;

    public TimelineNoScreenshotScanner(CleanTaskObserver observer) {
        super(1, observer);
    }

    @Override
    protected void notifyCachedResults() {
        // Replays the cached images to the observer, adding each estimate to totalSize again.
        for (ImageInfo image : imageCache.values()) {
            long size = (long) (image.size * RATIO);
            totalSize += size;
            if (observer != null) {
                observer.onItemSize(type, size);
            }
        }
        if (observer != null) {
            observer.onTotalSize(type, totalSize);
        }
    }

    @Override
    protected void onPrepare() {
        // Sets the flag that requestImages checks before each image, so a call during compression
        // stops after the current image and onFinished reports true.
        cancelled = true;
    }


    @Override
    protected void doClean() {
        ArrayList<ImageInfo> items = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");

        if (items == null) {
            reportEmpty();
            return;
        }

        // 不清理小于此大小的高清晰图
        int maxCacheSize = CloudConfigReader.getAvMaxCacheValue();

        // Skipped are images for which CloudImageManager.removeCacheKey returns true, pending
        // images, files JpegFileCompressor already marks as compressed, non-JPEG paths and files
        // no larger than the threshold.
        for (ImageInfo item : items) {
            if (CloudImageManager.getInstance().removeCacheKey(item.displayName)) {
                // 跳过私密空间内的照片
                continue;
            }
            if (item.isPending()) {
                continue;
            }
            if (JpegFileCompressor.isCompressed(item.path)) {
                // 已经压缩过的不能再处理
                continue;
            }

            if (!ImageInfoUtils.isJpegPath(item.path)) {
                continue;
            }

            // The config value is multiplied by 1024 to get bytes; with 500 the threshold is
            // 512,000, and a file of exactly that size is skipped.
            if (maxCacheSize * 1024 >= item.size) {
                continue;
            }

            if (!TransmitStateManager.getInstance().isCloudUploadActive(item.path)) {
                imageCache.put(item.path, item);
                long size = (long) (item.size * RATIO);
                totalSize += size;
                if (observer != null) {
                    observer.onItemSize(type, size);
                }
            }

        }
        if (observer != null) {
            observer.onTotalSize(type, totalSize);
        }
    }

    @Override
    protected void requestImages(ArrayList<ImageInfo> items) {
        // Resets the flag first so an earlier onPrepare does not cancel this run.
        cancelled = false;
        for (ImageInfo image : items) {
            if (cancelled) {
                break;
            }
            int compression = CloudConfigReader.getAvOpenCount();
            // The output path equals the input path, so a successful compression overwrites the
            // original file.
            String outPath = image.path;
            // On success it reports the estimated saving, calls deleteImage on the image and
            // records report key (12, 1); a failure only records (12, 0).
            if (JpegFileCompressor.compressJpeg(image.path, outPath, compression)) {
                if (observer != null) {
                    observer.onImageFound(type, image, (long) (image.size * RATIO), true);
                }

                ImageManager.getInstance().deleteImage(image);
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(12, 1));
            } else {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(12, 0));
            }
        }
        if (observer != null) {
            observer.onFinished(type, cancelled);
        }
    }

    @Override
    protected void onRemoveImage(ImageInfo info, boolean isUpdate) {
        // Subtracts the estimate only when the path was in the cache, so removing an unknown image
        // leaves totalSize unchanged.
        if (imageCache != null) {
            ImageInfo removed = imageCache.remove(info.path);
            if (removed != null) {
                long size = (long) (info.size * RATIO);
                totalSize -= size;
            }
        }
    }

    @Override
    protected ArrayList<ImageInfo> getImageList() {
        // Returns the cached images sorted with the date comparator, or null when the cache is
        // empty.
        if (imageCache != null && imageCache.size() > 0) {
            ArrayList<ImageInfo> cached = new ArrayList<>(imageCache.values());
            Collections.sort(cached, new ImageManager.AbsImageInfoDateComparator());
            return cached;
        }
        return null;
    }
}
