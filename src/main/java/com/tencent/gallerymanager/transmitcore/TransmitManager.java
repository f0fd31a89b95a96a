/*
 * Singleton that holds one download observer and one upload observer and turns their callbacks
 * into calls on TransmitStateManager, some per batch and some per item. After removing a completed
 * download batch or a paused upload batch, it posts CodeEvent(1) on EventBus if
 * TransmitStateManager then reports no active tasks. The started callbacks do nothing.
 */
package com.tencent.gallerymanager.transmitcore;

import com.tencent.gallerymanager.event2.CodeEvent;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TransmitManager {
    private static final String TAG = "d";
    /**
     * volatile so that a thread reading a non-null instance also sees it fully constructed, as the
     * double-checked locking in getInstance needs.
     */
    private static volatile TransmitManager instance = null;

    private TransmitDownloadObserver.DownloadObserverStub downloadListener = new TransmitDownloadObserver.DownloadObserverStub() {

        @Override
        public String getObserverId() {
            // Fixed id for this observer; the upload observer returns a different one.
            return "Transmit_Download";
        }

        @Override
        public void onDownloadStarted(List<DownloadPhotoInfo> tasks) {
        }

        @Override
        public void onDownloadFailed(List<DownloadPhotoInfo> tasks) {
            // Failed batches are handed over whole, without a per-item loop.
            TransmitStateManager.getInstance().onDownloadBatchStopped(tasks);
        }

        @Override
        public void onDownloadProgress(List<DownloadPhotoInfo> tasks) {
            // Handled per item, unlike failures and completions, which reach TransmitStateManager
            // as whole batches.
            for (DownloadPhotoInfo info : tasks) {
                String completeLog = "onDownloadComplete path = " + info.photoId;
                TransmitStateManager.getInstance().onDownloadComplete(info);
            }
        }

        @Override
        public void onDownloadPaused(List<DownloadPhotoInfo> tasks) {
            TransmitStateManager.getInstance().onDownloadBatchResumed(tasks);
        }

        @Override
        public void onDownloadCanceled(List<DownloadPhotoInfo> tasks) {
            for (DownloadPhotoInfo info : tasks) {
                String errorLog = "onDownloadError path = " + info.photoId + " err = " + info.errorCode;
                TransmitStateManager.getInstance().onDownloadStarted(info);
            }
        }

        @Override
        public void onDownloadCompleted(List<DownloadPhotoInfo> tasks) {
            TransmitStateManager.getInstance().onDownloadBatchRemoved(tasks);
            // The check runs after the batch is removed, so the removed tasks no longer count as
            // active when the event is decided.
            if (!TransmitStateManager.getInstance().hasActiveTasks()) {
                EventBus.getDefault().post(new CodeEvent(1));
            }
        }

        @Override
        public void onDownloadAdded(final List<DownloadPhotoInfo> tasks) {
            for (final DownloadPhotoInfo info : tasks) {
                String startLog = "onDownloadStart path = " + info.photoId;
                TransmitStateManager.getInstance().onDownloadPaused(info);
            }
        }
    };

    private TransmitUploadObserver.UploadObserverStub uploadListener = new TransmitUploadObserver.UploadObserverStub() {

        @Override
        public String getObserverId() {
            return "Transmit_Upload";
        }

        @Override
        public void onUploadStarted(List<UploadPhotoInfo> tasks) {
        }

        @Override
        public void onUploadFailed(List<UploadPhotoInfo> tasks) {
            TransmitStateManager.getInstance().onUploadBatchStopped(tasks);
        }

        @Override
        public void onUploadProgress(List<UploadPhotoInfo> tasks) {
            if (tasks != null && tasks.size() > 0) {
                ArrayList imageInfos = new ArrayList<>(tasks.size());
                for (UploadPhotoInfo info : tasks) {
                    String completeLog = "onUploadComplete path = " + info.path + ", state = " + info.uploadState;
                    if (info.status == 2) {
                        imageInfos.add(info.toImageInfo());
                    }
                    // Every item is forwarded, whatever its status.
                    TransmitStateManager.getInstance().onUploadStarted(info);
                }
            }
        }

        @Override
        public void onUploadPaused(List<UploadPhotoInfo> tasks) {
            TransmitStateManager.getInstance().onUploadBatchRemoved(tasks);
            // Same rule as download completion: CodeEvent(1) is posted only when nothing is active
            // after the removal.
            if (!TransmitStateManager.getInstance().hasActiveTasks()) {
                EventBus.getDefault().post(new CodeEvent(1));
            }

        }

        @Override
        public void onUploadCanceled(List<UploadPhotoInfo> tasks) {
            // Canceled uploads are handed over as one batch.
            TransmitStateManager.getInstance().onUploadBatchAdded(tasks);
        }

        @Override
        public void onUploadCompleted(List<UploadPhotoInfo> tasks) {
            TransmitStateManager.getInstance().onUploadBatchFinished(tasks);
        }

        @Override
        public void onUploadAdded(final List<UploadPhotoInfo> tasks) {
            for (final UploadPhotoInfo info : tasks) {
                String startLog = "onUploadStart path = " + info.path;
                TransmitStateManager.getInstance().onUploadCompleted(info);
            }
        }

    };

    private TransmitManager() {
    }

    /**
     * Double-checked: the lock is taken only while instance is still null, and the second check
     * stops two racing threads from each creating one.
     */
    public static TransmitManager getInstance() {
        if (null == instance) {
            synchronized (TransmitManager.class) {
                if (null == instance) {
                    instance = new TransmitManager();
                }
            }
        }
        return instance;
    }

    public TransmitDownloadObserver getDownloadListener() {
        return downloadListener;
    }

    public TransmitUploadObserver getUploadListener() {
        return uploadListener;
    }

    /**
     * This getter and the next two return the same upload observer as getUploadListener, so
     * registering through any of them registers one object.
     */
    public TransmitUploadObserver getUploadListenerAlt() {
        return uploadListener;
    }

    public TransmitUploadObserver getUploadListenerCompat() {
        return uploadListener;
    }

    public TransmitUploadObserver getUploadListenerDefault() {
        return uploadListener;
    }

}
