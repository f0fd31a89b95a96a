/*
 * Base of the upload Runnables; it holds the callback, the photo info, a lock for callbacks and a
 * cancelled flag that start() clears and cancel() and stop() set. Equality and hash come from
 * photoInfo, so two tasks for equal infos count as the same task. Status is read from and written
 * to photoInfo.uploadState.
 */
package com.tencent.gallerymanager.transmitcore.photoupload;

import android.content.Context;

import androidx.annotation.CallSuper;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传任务的基类
 */
public abstract class UploadTask implements Runnable {
    protected UploadCallback listener; //回调接口

    protected UploadPhotoInfo photoInfo; //任务对象

    /**
     * Zero-length array used only as a monitor; subclasses hold it around listener calls.
     */
    protected final byte[] lock;

    protected Context context;

    protected AtomicBoolean cancelled;

    /**
     * Set by start() and by subclasses when a transfer begins; subclasses subtract it from the
     * current time to report cost.
     */
    public long lastStartTime;

    public UploadTask(Context context, UploadCallback listener, UploadPhotoInfo photoInfo) {
        // context must not be null; the application context is kept instead of the one passed in.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.photoInfo = photoInfo;
        this.cancelled = new AtomicBoolean(false);
        lock = new byte[0];
    }

    @CallSuper
    public void cancel() {
        // Here cancel() and stop() have the same effect; subclasses add different cleanup to each.
        cancelled.set(true);
    }

    public UploadPhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof UploadTask) {
            UploadTask task = (UploadTask) obj;
            // Both tasks need a non-null photoInfo, or this throws.
            return this.photoInfo.equals(task.photoInfo);
        }
        return false;
    }

    public int getStatus() {
        // The status is stored in photoInfo.uploadState, so writing either one changes the other.
        return photoInfo.uploadState;
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void setStatus(int status) {
        this.photoInfo.uploadState = status;
    }

    @Override
    public int hashCode() {
        return photoInfo.hashCode();
    }

    @CallSuper
    public void start() {
        // Clearing the flag lets a stopped or cancelled task run again.
        cancelled.set(false);
        lastStartTime = System.currentTimeMillis();
    }

    @CallSuper
    public void stop() {
        cancelled.set(true);
    }
}
