package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A cleanup task whose cache is never reused (as the similar-photo task's) scheduled twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseCleanTaskTest {
    @Test
    public void secondScheduleStillReportsTheFoundPhoto() {
        List<Long> totals = new CopyOnWriteArrayList<>();
        OnePhotoTask task = new OnePhotoTask(totals);
        task.scheduleClean();
        assertTrue(PhotoDevice.await(() -> totals.size() == 1));
        task.scheduleClean();
        assertTrue(PhotoDevice.await(() -> totals.size() == 2));
        assertEquals(Long.valueOf(5000L), totals.get(1));
        assertEquals(1, task.getImageList2().size());
    }

    private static class OnePhotoTask extends ListenerCleanTask {
        OnePhotoTask(List<Long> totals) {
            super(40, new CleanTaskObserver() {
                @Override
                public void onItemSize(int taskType, long size) {
                }

                @Override
                public void onTotalSize(int taskType, long size) {
                    totals.add(size);
                }

                @Override
                public void onFinished(int taskType, boolean isCanceled) {
                }

                @Override
                public void onImageFound(int taskType, ImageInfo imageInfo, long size, boolean isSelected) {
                }
            });
        }

        @Override
        protected void doClean() {
            ImageInfo photo = new ImageInfo();
            photo.path = "/sdcard/DCIM/Camera/IMG_1.jpg";
            photo.size = 5000L;
            imageCache.put(photo.path, photo);
            totalSize += photo.size;
            observer.onTotalSize(type, totalSize);
        }

        @Override
        protected boolean isCacheValid() {
            return false;
        }
    }
}
