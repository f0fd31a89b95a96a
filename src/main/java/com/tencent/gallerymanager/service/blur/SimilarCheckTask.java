/*
 * Callback queued with BlurScoreScheduler, whose timeout in milliseconds (0 never expires) counts
 * from submitTime; onFinish runs on expiry or when the scan ends.
 */
package com.tencent.gallerymanager.service.blur;

public abstract class SimilarCheckTask {

    public long timeout = 0L;
    public long timeBegin = 0L;
    public long submitTime = 0L;


    public SimilarCheckTask(long timeout) {
        this.timeout = timeout;
    }

    public SimilarCheckTask(long timeout, long timeBegin) {
        this.timeout = timeout;
        this.timeBegin = timeBegin;
    }


    public abstract void onFinish();


}
