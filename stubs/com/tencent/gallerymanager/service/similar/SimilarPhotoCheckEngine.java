// Stand-in for the similar-photo detection engine (not shipped): no similarity pass runs, so each queued check finishes at once with the groups already stored in SimilarPhotoDao.
package com.tencent.gallerymanager.service.similar;

import com.tencent.gallerymanager.service.blur.SimilarCheckTask;

public class SimilarPhotoCheckEngine {

    /** Finishes the task on a worker thread, as the engine does when its pass ends. */
    public static void runSimilarCheck(final SimilarCheckTask task) {
        if (task == null) {
            return;
        }
        task.submitTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.onFinish();
            }
        }, "similar_check").start();
    }

    /** Starts a background similarity pass; with no engine there is nothing to run. */
    public static void startSimilarCheck() {
    }
}
