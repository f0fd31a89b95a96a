/*
 * Collects the images that blur scoring marks as high-score and reports them as cleanup category
 * type 7, skipping any image with an active cloud upload. The lookup is submitted to
 * BlurScoreScheduler, so the observer receives per-item sizes and the total only when that task's
 * onFinish runs. Afterwards it updates a stored past|now pair of blur-image counts.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import android.os.Build;

import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.service.blur.BlurScoreScheduler;
import com.tencent.gallerymanager.service.blur.SimilarCheckTask;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;
import com.tencent.push.data.PushDataHelper;

import kotlin.Pair;

import java.util.ArrayList;

/**
 * 功能说明： 相册模糊照片扫描
 */
public class AllImageScanner extends ListenerCleanTask {

    public AllImageScanner(CleanTaskObserver observer) {
        super(7, observer);
    }

    @Override
    protected void doClean() {
        // Below API 23 this reports an empty result and returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportEmpty();
            return;
        }
        int delayMills = 5000;
        // The blur lookup runs as a scheduled task with a 5000 ms delay, so all results arrive
        // from onFinish, not from doClean.
        BlurScoreScheduler.submit(new SimilarCheckTask(delayMills) {
            @Override
            public void onFinish() {
                ArrayList<ImageInfo> blurArrayList = FaceClusterHelper.getHighScoreImages();
                if (blurArrayList == null) {
                    reportEmpty();
                    return;
                }
                // Each kept image is cached by path, its size is added to totalSize and sent to
                // the observer; images being uploaded are left out of all three.
                for (ImageInfo image : blurArrayList) {
                    if (!TransmitStateManager.getInstance().isCloudUploadActive(image.path)) {
                        imageCache.put(image.path, image);
                        totalSize += image.size;
                        if (observer != null) {
                            observer.onItemSize(type, image.size);
                        }
                    }
                }
                if (observer != null) {
                    observer.onTotalSize(type, totalSize);
                }

                // 记录模糊照片数量
                int currentSize = blurArrayList.size();

                PushDataHelper helper = PushDataHelper.INSTANCE;
                Pair<Integer, Integer> stored = PushDataHelper.parsePair(helper.getBlurPastNow());
                int storedPast = stored.getFirst().intValue();
                int storedNow = stored.getSecond().intValue();
                // Rolls the stored past|now pair forward. With stored 3|5, a current count of 4
                // writes 4|4, a count of 8 writes 5|8, and a count of 5 leaves 3|5 unchanged.
                if (currentSize < storedNow) {
                    storedNow = currentSize;
                } else if (currentSize > storedNow) {
                    int previous = storedNow;
                    storedNow = currentSize;
                    currentSize = previous;
                } else {
                    currentSize = storedPast;
                }
                helper.setBlurPastNow(currentSize + "|" + storedNow);

            }
        });
    }
}
