/*
 * Computes and stores a blur score for each local timeline image that has no usable score yet,
 * letting only one caller at a time run the scan. submit queues the caller's task and sets the
 * running flag under the class lock. If a scan is already running, it returns at once. Otherwise
 * the calling thread selects images whose record is missing or holds -1, decodes each at the size
 * computeTargetSize gives, scores it with BlurDetector and saves the result under "blurscore".
 * Between images the head task may be expired, and when the scan ends every queued task gets
 * onFinish and the queue is dropped.
 */
package com.tencent.gallerymanager.service.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.gallerymanager.cloud.FaceClusterHelper;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.ImageExtStore;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.BlurScoreRecord;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.qualityscan.BlurDetector;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BlurScoreScheduler {
    /**
     * 1 while a scan is in progress and 0 otherwise; it is set and cleared only under the class
     * lock, so only one submit caller runs the scan at a time.
     */
    private static volatile int running = 0;
    /**
     * The shorter target side is raised to this when the original is larger, so a thin image does
     * not shrink to a sliver.
     */
    private static int minSide = 50;
    /**
     * Target length for the longer side of the decoded bitmap.
     */
    private static int maxSide = 480;
    /**
     * Pending tasks. The list is created on demand and set to null when it is cleared, and each
     * task gets onFinish either on expiry or when the scan ends.
     */
    private static LinkedList<SimilarCheckTask> tasks;

    /**
     * Every caller holds the class lock. It notifies each pending task before discarding the list,
     * so the next submit starts a fresh one.
     */
    public static void clearTasks() {
        if (tasks != null) {
            for (SimilarCheckTask task : tasks) {
                task.onFinish();
            }
            tasks.clear();
            tasks = null;
        }
    }

    public static void submit(SimilarCheckTask task) {
        synchronized (BlurScoreScheduler.class) {
            // Only tasks with a timeout get a submit time, because removeExpiredTask never expires
            // a task whose timeout is 0.
            if (task != null && task.timeout != 0) {
                task.submitTime = System.currentTimeMillis();
            }
            if (null != task) {
                if (null == tasks) {
                    tasks = new LinkedList();
                }
                tasks.add(task);
            }
            // A later caller only enqueues its task, which is finished when the running scan ends.
            if (running == 1) {
                // Already Running
                return;
            }
            running = 1;
        }
        // The scan runs outside the lock on the submitting thread, so that submit call blocks for
        // the whole scan.
        ArrayList<ImageInfo> timeLineImageList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        HashMap<String, BlurScoreRecord> scoreRecordMap = FaceClusterHelper.getExtItemMap();
        ArrayList<ImageInfo> imageNeedCheck = new ArrayList<>();
        for (ImageInfo imageInfo : timeLineImageList) {

            BlurScoreRecord record = scoreRecordMap.get(imageInfo.getKey());
            // A score of -1 marks an unscored image, so images with no record or with -1 are
            // scored again.
            if (record != null && record.blurScore != -1f) {
                continue;
            }
            imageNeedCheck.add(imageInfo);
        }
        String startLog = "Start size " + imageNeedCheck.size();
        synchronized (BlurScoreScheduler.class) {
            // With nothing to score, the pending tasks are finished at once.
            if (imageNeedCheck.size() == 0) {
                running = 0;
                clearTasks();
                return;
            }
        }
        BlurDetector detector = new BlurDetector();
        if (AppContextHolder.context == null) {
            synchronized (BlurScoreScheduler.class) {
                running = 0;
                clearTasks();
            }
            return;
        }
        for (ImageInfo imageInfo : imageNeedCheck) {
            long startTime = System.currentTimeMillis();
            // Checked once per image, so a timed-out head task is released during a long scan.
            removeExpiredTask();
            int[] destSize = computeTargetSize(imageInfo);
            try {
                // The image is decoded sampled toward destSize rather than at full resolution.
                Bitmap bitmap = ImageUtils.decodeFileSampled(imageInfo.path, destSize[0], destSize[1], true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Context context = AppContextHolder.context;
                    if (context == null) {
                        return;
                    }
                    float blurScore = detector.blurDetect(context, bitmap);
                    ImageExtStore.getInstance(AppContextHolder.context).saveFloat(imageInfo.getKey(), "blurscore", blurScore);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            String endLog = "blur time : " + (System.currentTimeMillis() - startTime);
        }
        synchronized (BlurScoreScheduler.class) {
            running = 0;
            clearTasks();
        }
    }

    // Only the head of the queue is checked on each call
    private static void removeExpiredTask() {
        synchronized (BlurScoreScheduler.class) {
            if (tasks != null) {
                Iterator<SimilarCheckTask> iterator = tasks.iterator();
                long now = System.currentTimeMillis();
                if (iterator.hasNext()) {
                    SimilarCheckTask task = iterator.next();
                    // Example: with timeout 5000 and submitTime 1000, the task expires once now
                    // passes 6000; tasks behind a live head wait even if they are already due.
                    if (task.timeout != 0 && task.timeout + task.submitTime < now) {
                        task.onFinish();
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * Returns {width, height} scaled to keep the aspect ratio. For a 3000x4000 image, height 480
     * gives width 480*3000/4000 = 360. For a 100x8000 image, width 6 is below 50 while 100 > 50,
     * so width becomes 50 and height 8000*50/100 = 4000.
     */
    public static int[] computeTargetSize(AbsImageInfo info) {
        int[] size = new int[2];
        int originWidth = info.width;
        int originHeight = info.height;
        if (originWidth > 0 && originHeight > 0) {
            if (originHeight >= originWidth) {
                size[1] = maxSide;
                size[0] = size[1] * originWidth / originHeight;
                if (size[0] < minSide && originWidth > minSide) {
                    size[0] = minSide;
                    size[1] = originHeight * minSide / originWidth;
                }
            } else {
                size[0] = maxSide;
                size[1] = size[0] * originHeight / originWidth;
                if (size[1] < minSide && originHeight > minSide) {
                    size[1] = minSide;
                    size[0] = originWidth * minSide / originHeight;
                }
            }
            // An orientation that is not a multiple of 180 swaps the two sides with an in-place
            // XOR exchange.
            if (info.orientation % 180 != 0) {
                size[0] = size[0] ^ size[1];
                size[1] = size[0] ^ size[1];
                size[0] = size[0] ^ size[1];
            }
            // Integer division can give 0. For example, a 1x1000 image yields width 480*1/1000 =
            // 0, and 1 is not above minSide, so it falls back to 200.
            if (size[0] <= 0) {
                size[0] = 200;
            }
            if (size[1] <= 0) {
                size[1] = 200;
            }
            return size;
        }
        // A missing or non-positive width or height defaults to 200x200.
        size[1] = 200;
        size[0] = 200;
        return size;
    }
}
