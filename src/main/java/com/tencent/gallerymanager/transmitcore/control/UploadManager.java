/*
 * Runs share uploads: photo lists go to an UploadScheduler on a dedicated handler thread, and the
 * scheduler's callbacks are sent on to registered observers in blocks of up to 500 items. Messages
 * 0, 1 and 2 handle init, submit and cancel in queue order on that thread, so start must be queued
 * before startUpload, or the list is dropped. The observer list is shared between registration
 * calls and callback dispatch, and lock guards it. Observers are identified by their status text,
 * and ones that are dead or blank are pruned on each add or remove.
 */
package com.tencent.gallerymanager.transmitcore.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.transmitcore.BlockCounter;
import com.tencent.gallerymanager.transmitcore.observer.ShareUploadObserver;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.upload.BatchUploadCallback;
import com.tencent.gallerymanager.transmitcore.upload.UploadScheduler;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享 上传管理类
 */

public class UploadManager {
    private static final String TAG = "c";
    /**
     * Guards observers. Dispatch holds it for each block, so add and remove wait until that block
     * has reached every observer.
     */
    private final Object lock = new Object();
    private Context context;//全局的applicationContext
    private ArrayList<ShareUploadObserver> observers = new ArrayList<>();
    private PMobileInfo mobileInfo;
    private Handler handler;
    private HandlerThread thread;

    /**
     * Created lazily by message 0 and used only on the handler thread, so it needs no locking.
     */
    private UploadScheduler processor;


    public UploadManager(Context context) {
        this.context = context.getApplicationContext();
        thread = ThreadPoolManager.getInstance().newHandlerThread("share_upload_mgr_thread");
        thread.start();
        // All processor access runs on this looper, which keeps init, submit and cancel
        // serialized.
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 0: init, 1: upload, 2: cancel
                switch (msg.what) {
                    case 0:
                        // Repeated start calls keep the first scheduler, so a later mobileInfo is
                        // ignored once the scheduler exists.
                        if (processor == null) {
                            processor = new UploadScheduler(UploadManager.this.context, new UploadCallbackAdapter(), mobileInfo);
                        }
                        break;
                    case 1:
                        List<UploadPhotoInfo> list = (List<UploadPhotoInfo>) msg.obj;
                        // If message 0 has not run yet, processor is null and the list is silently
                        // discarded.
                        if (list != null && list.size() > 0 && processor != null) {
                            String startMsg = "FLASH: MSG_ID_UPLOAD start size = " + list.size();
                            processor.submit(list);
                            String endMsg = "FLASH: MSG_ID_UPLOAD end size = " + list.size();
                        }
                        break;
                    case 2:
                        if (processor != null) {
                            processor.cancelAll();
                        }
                        // Also drops any upload messages queued after the cancel. The thread keeps
                        // running and the scheduler is kept.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                }
                return true;
            }
        });

    }

    public void start(PMobileInfo info) {
        // Written on the caller's thread and read on the handler thread when message 0 runs.
        mobileInfo = info;
        handler.sendEmptyMessage(0);
    }

    /**
     * Only cancels. The scheduler and thread survive, so later startUpload calls are still
     * accepted.
     */
    public void release() {
        Message m = handler.obtainMessage();
        m.what = 2;
        handler.sendMessage(m);
    }

    /**
     * Matches by status text, not identity, and removes only the first match.
     */
    public void removeUploadObserver(ShareUploadObserver o) throws RemoteException {
        synchronized (lock) {
            if (o != null) {
                String msg = "xxx removeUploadObserver 1 observer = " + o.getStatusText();
                pruneObservers();
                Iterator<ShareUploadObserver> iterator = observers.iterator();
                while (iterator.hasNext()) {
                    ShareUploadObserver observer = iterator.next();
                    if (observer != null && observer.getStatusText().equals(o.getStatusText())) {
                        iterator.remove();
                        String removedMsg = "xxx removeUploadObserver 2 observer = " + o.getStatusText();
                        break;
                    }
                }
            }
        }
    }

    /**
     * An observer whose status text equals an existing one replaces it in place and keeps its
     * position. Otherwise it is appended, so each status text appears at most once.
     */
    public void addUploadObserver(ShareUploadObserver o) throws RemoteException {
        synchronized (lock) {
            if (o != null) {
                String msg = "xxx addUploadObserver 1 observer = " + o.getStatusText();
                pruneObservers();
                int index = 0;
                boolean add = true;
                for (ShareUploadObserver observer : observers) {
                    if (observer.getStatusText().equals(o.getStatusText())) {
                        add = false;
                        break;
                    }
                    // index counts entries before the match. For example, a match at the third
                    // entry leaves index 2 for set.
                    index++;
                }

                if (add) {
                    observers.add(o);
                    String addedMsg = "xxx addUploadObserver add observer = " + o.getStatusText();
                } else {
                    observers.set(index, o);
                    String replacedMsg = "xxx addUploadObserver replace observer = " + o.getStatusText();
                }
            }
        }
    }

    /**
     * Removes observers whose status text is null or whose call throws. Callers must hold lock.
     */
    private void pruneObservers() {
        Iterator<ShareUploadObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            ShareUploadObserver u = iterator.next();
            if (u != null) {
                try {
                    String text = u.getStatusText();
                    if (text == null) {
                        iterator.remove();
                    }
                } catch (Exception remove) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Message.obj holds the caller's list itself, which the handler thread reads later, so the
     * caller must not change it after this call.
     */
    public void startUpload(List<UploadPhotoInfo> syncList) {
        String TAG = TeamAlbumManager.TAG;
        if (syncList != null && syncList.size() > 0) {
            String msg = "FLASH: startUpload size = " + syncList.size();
            Message m = handler.obtainMessage();
            m.obj = syncList;
            m.what = 1;
            handler.sendMessage(m);
        }
    }

    /**
     * Maps each scheduler callback to the code that dispatchBatches switches on.
     */
    private class UploadCallbackAdapter implements BatchUploadCallback {
        @Override
        public void onTasksStarted(List<UploadPhotoInfo> allTaskItems) {
            dispatchBatches(allTaskItems, 1);
        }

        @Override
        public void onTasksFailed(List<UploadPhotoInfo> allTaskItems) {
            dispatchBatches(allTaskItems, 4);
        }

        @Override
        public void onTasksProgress(List<UploadPhotoInfo> batchTaskItems) {
            dispatchBatches(batchTaskItems, 3);
        }

        @Override
        public void onTasksFinished(List<UploadPhotoInfo> allTaskItems) {
            dispatchBatches(allTaskItems, 2);
        }
    }

    // whatId: 1 started, 2 finished, 3 progress, 4 failed; items go out in blocks of 500
    private void dispatchBatches(List<UploadPhotoInfo> allTaskItems, int whatId) {
        int total = allTaskItems.size();
        int batchCount = BlockCounter.countBlocks(total);

        // One buffer is reused for every block and handed to every observer. It is cleared before
        // the next block, so observers must not keep a reference to it.
        List<UploadPhotoInfo> buffer = new ArrayList<>(500);
        for (int i = 0; i < batchCount; i++) {
            buffer.clear();
            int start = i * 500;
            // Clamps the last block. For 1234 items the third block has start 1000 and end 1234,
            // so it holds 234 items.
            int end = start + 500 > total ? total : start + 500;
            buffer.addAll(allTaskItems.subList(start, end));
            synchronized (lock) {
                for (ShareUploadObserver o : observers) {
                    // An exception from one observer is swallowed so that the rest still get this
                    // block.
                    try {
                        switch (whatId) {
                            case 1:
                                o.notifyUploadStarted(buffer);
                                break;
                            case 2:
                                o.notifyUploadFinished(buffer);
                                break;
                            case 3:
                                o.notifyUploadProgress(buffer);
                                break;
                            case 4:
                                o.notifyUploadFailed(buffer);
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

}
