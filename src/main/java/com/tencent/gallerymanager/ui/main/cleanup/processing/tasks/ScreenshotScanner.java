/*
 * Reports every local screenshot without an active cloud upload as cleanup category type 2,
 * caching each by path and sending its size and then the total to the observer. It then rolls a
 * stored past|now pair of screenshot counts forward.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;
import com.tencent.push.data.PushDataHelper;

import kotlin.Pair;

import java.util.ArrayList;

/**
 * 功能说明： 时光机截图
 */
public class ScreenshotScanner extends ListenerCleanTask {

    public ScreenshotScanner(CleanTaskObserver observer) {
        super(2, observer);
    }

    @Override
    protected void doClean() {
        ArrayList<ImageInfo> items = ImageManager.getInstance().getLocalImages("xx_media_type_screenshot");
        if (items == null) {
            reportEmpty();
            return;
        }
        for (ImageInfo item : items) {
            if (!TransmitStateManager.getInstance().isCloudUploadActive(item.path)) {
                imageCache.put(item.path, item);
                totalSize += item.size;
                if (observer != null) {
                    observer.onItemSize(type, item.size);
                }
            }
        }
        if (observer != null) {
            observer.onTotalSize(type, totalSize);
        }

        // 记录截屏数量
        int currentSize = items.size();

        PushDataHelper helper = PushDataHelper.INSTANCE;
        Pair<Integer, Integer> stored = PushDataHelper.parsePair(helper.getShotPastNow());
        int storedPast = stored.getFirst().intValue();
        int storedNow = stored.getSecond().intValue();
        // Same update rule as the blur count: stored 3|5 with 4 screenshots becomes 4|4, with 8
        // becomes 5|8, and with 5 stays 3|5.
        if (currentSize < storedNow) {
            storedNow = currentSize;
        } else if (currentSize > storedNow) {
            int previous = storedNow;
            storedNow = currentSize;
            currentSize = previous;
        } else {
            currentSize = storedPast;
        }
        helper.setShotPastNow(currentSize + "|" + storedNow);
    }
}
