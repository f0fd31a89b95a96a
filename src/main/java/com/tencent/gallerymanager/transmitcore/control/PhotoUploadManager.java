/*
 * Coordinates photo uploads for one upload type by funnelling every request that changes tasks
 * onto a dedicated HandlerThread, and by fanning uploader events out to registered observers.
 * Public methods such as startUpload or pauseUpload wrap their argument in a Message whose what
 * code selects a PhotoUploader operation in dispatchMessage, so all task changes run one at a time
 * on that thread. configure must be called first, because its message 0 builds the PhotoUploader
 * and every operation queued before that finds no uploader and is dropped. The uploader reports
 * back through UploadCallbackAdapter, which hands each list to dispatchBatch. dispatchBatch splits
 * the list into blocks of up to 500 and calls every observer under the same lock that guards
 * observer registration.
 */
package com.tencent.gallerymanager.transmitcore.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.BlockCounter;
import com.tencent.gallerymanager.transmitcore.observer.TransmitUploadObserver;
import com.tencent.gallerymanager.transmitcore.upload.PhotoUploader;
import com.tencent.gallerymanager.transmitcore.upload.UploadCallback;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoUploadManager {
    /**
     * Account name and mobile info are written by configure on the caller's thread and read on the
     * handler thread when message 0 builds the uploader; changing them has no effect on an
     * uploader that is already built.
     */
    private String accountName;
    private Context context;
    private Handler handler;
    private PMobileInfo mobileInfo;
    /**
     * Registered observers; every access in this class happens inside synchronized(lock), for
     * dispatch as well as for add, remove and release.
     */
    private ArrayList<TransmitUploadObserver> observers;
    private final Object lock = new Object();
    private HandlerThread thread;
    /**
     * Upload type fixed at construction; it names the handler thread and is passed to the
     * PhotoUploader.
     */
    private int uploadType;
    /**
     * Assigned only on the handler thread by message 0 and null until configure has been
     * processed; every handler case and every getter checks it for null before use.
     */
    private PhotoUploader uploader;

    /**
     * Turns each PhotoUploader callback into a numeric dispatch code for dispatchBatch, which
     * takes the lock itself, so these methods need no locking of their own.
     */
    private class UploadCallbackAdapter implements UploadCallback {
        private UploadCallbackAdapter() {
        }

        @Override
        public void onUploadQueued(List<UploadPhotoInfo> list) {
            // Code 1 reaches each observer's onUploadAdded.
            PhotoUploadManager.this.dispatchBatch(list, 1);
        }

        @Override
        public void onUploadPaused(List<UploadPhotoInfo> list) {
            // Code 5 reaches each observer's onUploadCompleted in dispatchBatch.
            PhotoUploadManager.this.dispatchBatch(list, 5);
        }

        @Override
        public void onUploadProgress(List<UploadPhotoInfo> list) {
            // Code 3 reaches each observer's onUploadStarted.
            PhotoUploadManager.this.dispatchBatch(list, 3);
        }

        @Override
        public void onUploadSucceeded(List<UploadPhotoInfo> list) {
            // Code 4 reaches each observer's onUploadProgress.
            PhotoUploadManager.this.dispatchBatch(list, 4);
        }

        @Override
        public void onUploadFailed(List<UploadPhotoInfo> list) {
            // Code 6 reaches each observer's onUploadPaused.
            PhotoUploadManager.this.dispatchBatch(list, 6);
        }

        @Override
        public void onUploadCancelled(List<UploadPhotoInfo> list) {
            // Code 7 reaches each observer's onUploadCanceled.
            PhotoUploadManager.this.dispatchBatch(list, 7);
        }

        @Override
        public void onUploadRetrying(List<UploadPhotoInfo> list) {
            // Code 2 reaches each observer's onUploadFailed.
            PhotoUploadManager.this.dispatchBatch(list, 2);
        }
    }

    public PhotoUploadManager(Context context, int uploadType) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】UploadMgr, uploadType = ");
        stringBuilder.append(uploadType);
        stringBuilder.toString();
        this.uploadType = uploadType;
        this.observers = new ArrayList<>();
        // Only the application context is kept, and it is what the uploader receives in message 0.
        this.context = context.getApplicationContext();
        this.thread = ThreadPoolManager.getInstance().newHandlerThread("upload_mgr_thread_" + this.uploadType);
        this.thread.start();
        // Every message sent through this handler runs dispatchMessage on the new thread in
        // sending order, which serializes all uploader operations.
        this.handler = new Handler(this.thread.getLooper(), message -> dispatchMessage(message));
    }

    private void dispatchBatch(List<UploadPhotoInfo> uploadPhotoInfos, int dispatchType) {
        int i;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】batchDispatch, uploadPhotoInfos.size = ");
        if (uploadPhotoInfos == null) {
            i = -1;
        } else {
            i = uploadPhotoInfos.size();
        }
        stringBuilder.append(i);
        stringBuilder.append(", dispatchType = ");
        stringBuilder.append(dispatchType);
        stringBuilder.toString();
        int block = 0;
        // The list must not be null here, because its size drives the block loop.
        int size = uploadPhotoInfos.size();
        // BlockCounter decides how many blocks to walk, and each pass covers indexes from
        // block*500 up to the smaller of from+500 and size; if it returns three for 1200 photos,
        // the blocks are 0–500, 500–1000 and 1000–1200.
        int blockCount = BlockCounter.countBlocks(size);
        List<UploadPhotoInfo> arrayList = new ArrayList(500);
        // observers receive the photos in chunks of at most 500
        while (block < blockCount) {
            // One list object is reused: it is cleared and refilled for each block, so an observer
            // that keeps the reference sees its contents replaced by the next block.
            arrayList.clear();
            int from = block * 500;
            int to = from + 500;
            if (to > size) {
                to = size;
            }
            arrayList.addAll(uploadPhotoInfos.subList(from, to));
            // The lock stays held while every observer is called, so add, remove and release wait
            // until the whole block is delivered, and a slow observer delays the others.
            synchronized (this.lock) {
                Iterator it = this.observers.iterator();
                while (it.hasNext()) {
                    TransmitUploadObserver transmitUploadObserver = (TransmitUploadObserver) it.next();
                    try {
                        if (dispatchType == 1) {
                            transmitUploadObserver.onUploadAdded(arrayList);
                        } else if (dispatchType == 2) {
                            transmitUploadObserver.onUploadFailed(arrayList);
                        } else if (dispatchType == 3) {
                            transmitUploadObserver.onUploadStarted(arrayList);
                        } else if (dispatchType == 4) {
                            transmitUploadObserver.onUploadProgress(arrayList);
                        } else if (dispatchType == 5) {
                            transmitUploadObserver.onUploadCompleted(arrayList);
                        } else if (dispatchType == 6) {
                            transmitUploadObserver.onUploadPaused(arrayList);
                        } else if (dispatchType == 7) {
                            transmitUploadObserver.onUploadCanceled(arrayList);
                        }
                    } catch (Exception e) {
                        // a failing observer does not stop delivery to the others
                    }
                }
            }
            block++;
        }
    }

    /**
     * Drops observers whose getObserverId returns null or throws, which is how a dead remote
     * observer shows up; null entries are skipped rather than removed. Callers hold the lock,
     * since the list is edited through its iterator.
     */
    private void removeDeadObservers() {
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            TransmitUploadObserver transmitUploadObserver = (TransmitUploadObserver) it.next();
            if (transmitUploadObserver != null) {
                try {
                    if (transmitUploadObserver.getObserverId() == null) {
                        it.remove();
                    }
                } catch (Exception e) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Handler callback that runs on the upload thread; message.what selects the operation, codes
     * without a case are ignored, and returning true marks every message as handled.
     */
    private boolean dispatchMessage(Message message) {
        List uploadPhotos;
        switch (message.what) {
            case 0:
                // Builds the uploader from the account and mobile info stored by configure; a
                // later message 0 simply assigns a new one.
                this.uploader = new PhotoUploader(this.context, new UploadCallbackAdapter(), this.accountName, this.mobileInfo, this.uploadType);
                break;
            case 1:
                uploadPhotos = (List) message.obj;
                // A null or empty list, or a missing uploader, turns the request into a no-op with
                // no observer notified.
                if (uploadPhotos != null && uploadPhotos.size() > 0 && this.uploader != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("FLASH: MSG_ID_UPLOAD start size = ");
                    stringBuilder.append(uploadPhotos.size());
                    stringBuilder.toString();
                    this.uploader.startTasks(uploadPhotos);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("FLASH: MSG_ID_UPLOAD end size = ");
                    stringBuilder.append(uploadPhotos.size());
                    stringBuilder.toString();
                }
                break;
            case 2:
                uploadPhotos = (List) message.obj;
                if (uploadPhotos != null && uploadPhotos.size() > 0) {
                    PhotoUploader photoUploader = this.uploader;
                    if (photoUploader != null) {
                        photoUploader.removeTasks(uploadPhotos);
                        break;
                    }
                }
                break;
            case 3:
                uploadPhotos = (List) message.obj;
                if (uploadPhotos != null && uploadPhotos.size() > 0) {
                    PhotoUploader photoUploader2 = this.uploader;
                    if (photoUploader2 != null) {
                        photoUploader2.pauseTasks(uploadPhotos);
                        break;
                    }
                }
                break;
            case 4:
                uploadPhotos = (List) message.obj;
                if (uploadPhotos != null && uploadPhotos.size() > 0) {
                    PhotoUploader photoUploader3 = this.uploader;
                    if (photoUploader3 != null) {
                        photoUploader3.resumeTasks(uploadPhotos);
                        break;
                    }
                }
                break;
            case 5:
                PhotoUploader photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.release();
                }
                // Pending messages are dropped and the looper quits, so anything sent after
                // release is never processed.
                Handler handler = this.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                HandlerThread handlerThread = this.thread;
                if (handlerThread != null) {
                    handlerThread.quit();
                    break;
                }
                break;
            case 6:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.pauseAllTasks();
                    break;
                }
                break;
            case 7:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.resumeAllTasks();
                    break;
                }
                break;
            case 8:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.resumeFailedTasks();
                    break;
                }
                break;
            case 9:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    // arg1 carries the value from setSpeedLimit into failAllTasks.
                    photoUploader4.failAllTasks(message.arg1);
                    break;
                }
                break;
            case 10:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.cancelAllTasks();
                    break;
                }
                break;
            case 11:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.commitFinishedTasks();
                    break;
                }
                break;
            case 12:
                photoUploader4 = this.uploader;
                if (photoUploader4 != null) {
                    photoUploader4.removeSecretTasks();
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Registers an observer keyed by getObserverId after purging dead entries, so a stale entry
     * cannot match. With ids a and b present, adding another b overwrites slot 1 and the list
     * keeps two entries.
     */
    public void addUploadObserver(TransmitUploadObserver transmitUploadObserver) throws RemoteException {
        StringBuilder stringBuilder;
        synchronized (this.lock) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("xxx addUploadObserver 1 observer = ");
            stringBuilder.append(transmitUploadObserver.getObserverId());
            stringBuilder.toString();
            if (transmitUploadObserver != null) {
                removeDeadObservers();
                // index ends at the position of the matching id for the replacement below; absent
                // stays 1 when no id matches and the loop runs to the end.
                int index = 0;
                int absent = 1;
                for (TransmitUploadObserver transmitUploadObserver2 : this.observers) {
                    if (transmitUploadObserver2.getObserverId().equals(transmitUploadObserver.getObserverId())) {
                        absent = 0;
                        break;
                    }
                    index++;
                }
                if (absent != 0) {
                    this.observers.add(transmitUploadObserver);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("xxx addUploadObserver add observer = ");
                    stringBuilder.append(transmitUploadObserver.getObserverId());
                } else {
                    // an observer with the same id replaces the previous one
                    this.observers.set(index, transmitUploadObserver);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("xxx addUploadObserver replace observer = ");
                    stringBuilder.append(transmitUploadObserver.getObserverId());
                }
                stringBuilder.toString();
            }
        }
    }

    /**
     * Queues message 2, which calls removeTasks on the handler thread; this returns before
     * anything is removed.
     */
    public void cancelUpload(List<UploadPhotoInfo> uploadPhotoInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】cancelUpload, photoInfos.size = ");
        int i = -1;
        if (uploadPhotoInfos != null) {
            i = uploadPhotoInfos.size();
        }
        stringBuilder.append(i);
        stringBuilder.toString();
        Message obtain = Message.obtain();
        obtain.obj = uploadPhotoInfos;
        obtain.what = 2;
        this.handler.sendMessage(obtain);
    }

    /**
     * Stores the settings and then queues message 0. Because the handler runs messages in order,
     * requests sent after this see the new uploader, while requests sent before it find none and
     * are dropped.
     */
    public void configure(String accountName, PMobileInfo mobileInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】configManager, accountName = ");
        stringBuilder.append(accountName);
        stringBuilder.toString();
        this.accountName = accountName;
        this.mobileInfo = mobileInfo;
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Queues message 5 and clears the observers at once, so callbacks that arrive while the
     * release message still waits in the queue reach no observer.
     */
    public void release() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
        synchronized (this.lock) {
            if (this.observers != null) {
                this.observers.clear();
            }
        }
    }

    /**
     * Sends the value as arg1 of message 9, which the handler passes to failAllTasks.
     */
    public void setSpeedLimit(int i) {
        Message obtain = Message.obtain();
        obtain.what = 9;
        obtain.arg1 = i;
        this.handler.sendMessage(obtain);
    }

    /**
     * Reads the uploader's task count on the caller's thread rather than through the handler, and
     * returns 0 before configure has been processed.
     */
    public int getUploadStatus() {
        if (this.uploader != null) {
            return this.uploader.getTaskCount();
        }
        return 0;
    }

    /**
     * Returns the uploader's getPrivacyCount on the caller's thread, or 0 while there is no
     * uploader.
     */
    public int getUploadCount() {
        if (this.uploader != null) {
            return this.uploader.getPrivacyCount();
        }
        return 0;
    }

    /**
     * Returns null rather than an empty list while there is no uploader.
     */
    public List<PrivacyCompletePhotoInfo> getPrivacyUploadedPhotos() {
        if (this.uploader != null) {
            return this.uploader.getPrivacyPhotos();
        }
        return null;
    }

    /**
     * Returns a copied page of up to 500 photos from the uploader's full list, or null when there
     * is no uploader or the page lies past the end. With 1200 photos, page 2 spans 1000 to 1200
     * and yields 200 entries, while page 3 starts at 1500 and returns null.
     */
    public List<UploadPhotoInfo> getUploadPhotos(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】getUploadPhotos, page = ");
        stringBuilder.append(i);
        stringBuilder.toString();
        if (this.uploader != null) {
            List<UploadPhotoInfo> allPhotos = this.uploader.getAllPhotos();
            // pages hold 500 photos each
            int start = i * 500;
            // A start equal to the size passes this check and is caught by end > i below: with
            // exactly 1000 photos, page 2 gives start and end both 1000 and returns null.
            if (start > allPhotos.size()) {
                return null;
            }
            i *= 500;
            int end = i + 500;
            if (end > allPhotos.size()) {
                end = allPhotos.size();
            }
            if (end > i) {
                // The copy keeps the caller's page apart from later changes to the uploader's
                // list.
                List<UploadPhotoInfo> arrayList = new ArrayList((end - i) + 1);
                arrayList.addAll(allPhotos.subList(start, end));
                return arrayList;
            }
        }
        return null;
    }

    /**
     * Returns the uploader's isBusy result directly, and true when there is no uploader.
     */
    public boolean isIdle() {
        PhotoUploader photoUploader = this.uploader;
        if (photoUploader != null) {
            return photoUploader.isBusy();
        }
        return true;
    }

    /**
     * Queues message 6, which calls pauseAllTasks.
     */
    public void cancelAllUploads() {
        Message obtain = Message.obtain();
        obtain.what = 6;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 3, which calls pauseTasks when the list is non-empty and the uploader exists.
     */
    public void pauseUpload(List<UploadPhotoInfo> uploadPhotoInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】pauseUpload, photoInfos.size = ");
        int i = -1;
        if (uploadPhotoInfos != null) {
            i = uploadPhotoInfos.size();
        }
        stringBuilder.append(i);
        stringBuilder.toString();
        Message obtain = Message.obtain();
        obtain.obj = uploadPhotoInfos;
        obtain.what = 3;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 8 to run resumeFailedTasks after 2000 ms; release removes it if it is still
     * pending.
     */
    public void delayedFlush() {
        Message obtain = Message.obtain();
        obtain.what = 8;
        this.handler.sendMessageDelayed(obtain, 2000);
    }

    /**
     * Queues message 12, which calls removeSecretTasks.
     */
    public void shutdown() {
        Message obtain = Message.obtain();
        obtain.what = 12;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 11, which calls commitFinishedTasks.
     */
    public void flushPending() {
        Message obtain = Message.obtain();
        obtain.what = 11;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 10, which calls cancelAllTasks.
     */
    public void finishUpload() {
        Message obtain = Message.obtain();
        obtain.what = 10;
        this.handler.sendMessage(obtain);
    }

    /**
     * Runs directly on the caller's thread and returns false when there is no uploader.
     */
    public boolean removePrivacyUploadedPhotos(List<PrivacyCompletePhotoInfo> list) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】removePrivacyUploadedPhotos, photoInfos.size = ");
        stringBuilder.append(list == null ? -1 : list.size());
        stringBuilder.toString();
        if (this.uploader != null) {
            return this.uploader.removePrivacyPhotos(list);
        }
        return false;
    }

    /**
     * Removes the first observer whose id equals the given one, after purging dead entries; an id
     * that is not present leaves the list unchanged.
     */
    public void removeUploadObserver(TransmitUploadObserver transmitUploadObserver) throws RemoteException {
        StringBuilder stringBuilder;
        synchronized (this.lock) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("xxx removeUploadObserver 1 observer = ");
            stringBuilder.append(transmitUploadObserver.getObserverId());
            stringBuilder.toString();
            if (transmitUploadObserver != null) {
                removeDeadObservers();
                Iterator it = this.observers.iterator();
                while (it.hasNext()) {
                    TransmitUploadObserver transmitUploadObserver2 = (TransmitUploadObserver) it.next();
                    if (transmitUploadObserver2 != null && transmitUploadObserver2.getObserverId().equals(transmitUploadObserver.getObserverId())) {
                        it.remove();
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("xxx removeUploadObserver 2 observer = ");
                        stringBuilder.append(transmitUploadObserver.getObserverId());
                        stringBuilder.toString();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Queues message 7, which calls resumeAllTasks.
     */
    public void resetUpload() {
        Message obtain = Message.obtain();
        obtain.what = 7;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 4, which calls resumeTasks when the list is non-empty and the uploader
     * exists.
     */
    public void resumeUpload(List<UploadPhotoInfo> uploadPhotoInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】resumeUpload, photoInfos.size = ");
        int i = -1;
        if (uploadPhotoInfos != null) {
            i = uploadPhotoInfos.size();
        }
        stringBuilder.append(i);
        stringBuilder.toString();
        Message obtain = Message.obtain();
        obtain.obj = uploadPhotoInfos;
        obtain.what = 4;
        this.handler.sendMessage(obtain);
    }

    /**
     * Queues message 1, which hands the list to startTasks only if it is non-empty and the
     * uploader exists; the list must not be null, because its size is read for logging before the
     * message is built.
     */
    public void startUpload(List<UploadPhotoInfo> uploadPhotoInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【UploadMgr】startUpload, photoInfos.size = ");
        int i = -1;
        if (uploadPhotoInfos != null) {
            i = uploadPhotoInfos.size();
        }
        stringBuilder.append(i);
        stringBuilder.toString();
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("FLASH: startUpload size = ");
        stringBuilder2.append(uploadPhotoInfos.size());
        stringBuilder2.toString();
        Message obtain = Message.obtain();
        obtain.obj = uploadPhotoInfos;
        obtain.what = 1;
        this.handler.sendMessage(obtain);
    }
}
