/*
 * Runs face detection over local timeline images on one background thread, records each outcome as
 * flag bits on the ImageInfo, and persists it through ImageManager. start() rebuilds the pending
 * queue from images that lack the processed flag, reports already-detected single-face images
 * through onTempFinish, and submits a worker unless one is running. An ImageListEvent with id 2
 * pushes new images onto the front of the same queue. The worker drains the queue under mLock and
 * hands single-face images to the Listener in batches. When the queue is empty it calls onFinish
 * and, if still idle, releases the singleton.
 */
package com.tencent.gallerymanager.ui.main.drawman.face;

import android.graphics.Bitmap;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.FaceDetection;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceDetectManager implements FaceDetector2 {
    private ExecutorService mExecutor;
    /**
     * Queue consumed from the front by pollNext; the worker and onEvent touch it only while
     * holding mLock.
     */
    private List<ImageInfo> mPendingList;
    /**
     * Zero-length array used purely as a monitor object.
     */
    private byte[] mLock;
    private static int STATE_IDLE = 0;
    private static int STATE_RUNNING = 1;
    /**
     * Volatile so start() and onEvent on the main thread see the worker's switch back to idle.
     */
    private volatile int mState = STATE_IDLE;
    private Listener mListener;

    /**
     * Cleared by release(), so getInstance() after a finished run builds a fresh manager with a
     * new executor and event registration.
     */
    private static volatile FaceDetectManager sInstance = null;

    private FaceDetectManager() {
        mPendingList = new LinkedList<>();
        mLock = new byte[0];
        // A single thread makes submitted runs execute one after another, never in parallel.
        mExecutor = Executors.newFixedThreadPool(1, ThreadFactories.newNamedFactory("FaceDetectorMgr", 19));
        // Registration is what lets onEvent receive image list events; release() undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void startDetect() {
        // Set before submitting so a second start() or event arriving before the task begins sees
        // running and does not submit another task.
        mState = STATE_RUNNING;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ImageInfo imageInfo = null;
                mState = STATE_RUNNING;
                ImageInfo temp;
                // Counts decoded thumbnails toward the next flush, which happens once it drops
                // below zero; starting at 5, the sixth successful decode makes it -1 and sends the
                // batch if it holds any image.
                int addCount = 5;
                if (mPendingList.size() > 0 && mListener != null) {
                    mListener.onReady();
                }
                ArrayList<ImageInfo> addList = new ArrayList<>(addCount);
                LOOP:
                while (true) {
                    // Polling and switching to idle share one lock with onEvent, so an event
                    // either sees running and its images get polled here, or sees idle and starts
                    // a new run.
                    synchronized (mLock) {
                        imageInfo = pollNext();
                        if (imageInfo != null) {
                            temp = imageInfo;
                        } else {
                            mState = STATE_IDLE;
                            break LOOP;
                        }
                    }
                    // Missing files get no flags and are not persisted, so a later start() queues
                    // them again.
                    if (!FileUtil.fileExists(temp.getDisplayPath()))
                        continue;
                    // A thumbnail bounded to 300x300 with rotation applied is enough for
                    // detection.
                    Bitmap thumbnailBitmap = ImageUtils.decodeFileWithRotation(temp.getDisplayPath(), 300, 300, true, temp.orientation);
                    if (thumbnailBitmap != null) {
                        addCount--;
                        FaceDetection.FaceResult faceResult = FaceDetection.detectFaces(thumbnailBitmap);

                        if (faceResult != null) {
                            // 最多允许 1 张脸

                            if (faceResult.faceCount > 1) {
                                // More than one face: this flag bit is set and the image is not
                                // added to the batch.
                                ImageInfoUtils.setFlag(temp, 67108864, true);
                            } else {
                                if (faceResult.faceCount == 1) {
                                    // Exactly one face: start() later reads this flag to report
                                    // the image through onTempFinish; it also joins the current
                                    // batch. Zero faces or a null result set neither flag.
                                    ImageInfoUtils.setFlag(temp, 33554432, true);
                                    addList.add(temp);
                                }
                            }

                        }
                        // The thumbnail goes back to Glide's bitmap pool for reuse.
                        Glide.get(AppContextHolder.context).getBitmapPool().put(thumbnailBitmap);

                    }

                    // Set even when decoding failed, so start() treats the image as processed;
                    // persisting keeps the flags for later runs.
                    ImageInfoUtils.setFlag(temp, 16777216, true);
                    ImageManager.getInstance().persistImage(temp);

                    // A new list is allocated instead of clearing the old one, so the list already
                    // passed to onBatch is not modified afterwards.
                    if (addCount < 0 && addList.size() > 0 && mListener != null) {
                        mListener.onBatch(addList);
                        addList = new ArrayList<>(5);
                        addCount = 5;
                    }
                }
                // Sends whatever single-face images remain after the last full batch.
                if (addList.size() > 0 && mListener != null) {
                    mListener.onBatch(addList);
                }
                if (mListener != null) {
                    mListener.onFinish();
                }
                // Ending a run releases this instance unless another run was started meanwhile;
                // getInstance() builds a new one afterwards.
                synchronized (mLock) {
                    if (mState == STATE_IDLE)
                        release();
                }
            }
        });
    }


    /**
     * Caller must hold mLock; returns the head of the queue, or null when it is empty.
     */
    private ImageInfo pollNext() {
        if (mPendingList.size() > 0)
            return mPendingList.remove(0);
        return null;
    }

    /**
     * Double-checked locking; sInstance is volatile so the second check sees a fully built
     * instance.
     */
    public static FaceDetectManager getInstance() {
        if (sInstance == null) {
            synchronized (FaceDetectManager.class) {
                if (sInstance == null)
                    sInstance = new FaceDetectManager();
            }
        }
        return sInstance;
    }

    /**
     * After shutdown the executor rejects new tasks, so this instance cannot run again and a new
     * run needs a fresh one from getInstance().
     */
    public void release() {
        if (sInstance != null) {
            synchronized (mLock) {
                mPendingList.clear();
            }
            mExecutor.shutdown();
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            sInstance = null;
        }
    }

    public FaceDetector2 start(Listener listener) {
        this.mListener = listener;
        // Every image is rescanned on each call; the flags decide what is queued.
        ArrayList<ImageInfo> localList = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot");
        ArrayList<ImageInfo> tempList = new ArrayList<>();
        synchronized (mLock) {
            // Queue rebuilt from scratch: unprocessed images are queued, and processed ones
            // carrying the single-face flag are gathered for immediate display.
            mPendingList.clear();
            for (ImageInfo info : localList) {
                // 如果已经被检测过 就跳过
                if (!ImageInfoUtils.hasFlag(info, 16777216)) {
                    mPendingList.add(info);
                } else if (ImageInfoUtils.hasFlag(info, 33554432)) {
                    // 如果已经被检测过 并且是有人脸的 则UI上先显示
                    tempList.add(info);
                }
            }
        }
        if (mListener != null) {
            mListener.onTempFinish(tempList);
        }
        // Idle with work starts the worker; already running only signals onReady, and the running
        // worker polls the rebuilt queue. With nothing pending, only onTempFinish is called.
        if (mState != STATE_RUNNING && mPendingList.size() > 0)
            startDetect();
        else if (mState == STATE_RUNNING && mPendingList.size() > 0) {
            if (mPendingList.size() > 0 && mListener != null) {
                mListener.onReady();
            }
        }
        return this;
    }

    /**
     * Delivered on the main thread; new images go to the front so they are processed before older
     * pending ones, and nothing happens once release() has shut the executor down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event.getEventId() == 2)
            synchronized (mLock) {
                if (mExecutor.isShutdown())
                    return;
                if (mState == STATE_IDLE) {
                    mPendingList.addAll(0, event.imageList);
                    startDetect();
                } else
                    mPendingList.addAll(0, event.imageList);
            }
    }

    /**
     * onTempFinish runs on start()'s thread, onReady on start()'s thread or the worker, onBatch
     * and onFinish on the worker thread.
     */
    public interface Listener {
        void onReady();

        void onTempFinish(ArrayList<ImageInfo> list);

        void onBatch(ArrayList<ImageInfo> addList);

        void onFinish();
    }
}
