/*
 * Runs as a bound Android service that exposes IDownloadService over AIDL and drives the shared
 * DownloadManager. Each binder call wraps its arguments in a DownloadRequest and queues it. A
 * single DownloadWorker on the ThreadPoolManager pool applies the requests one at a time in
 * arrival order, and workerRunning, guarded by lock, decides when a new worker must be submitted.
 * Status events from DownloadManager reach progressCallback, which copies them into an
 * LDownloadMsgParcelable and forwards them to the callback most recently set through
 * registerListener. onCreate wires the manager's listener and priority before any request can run.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import common.foundation.platform.app.base.context.AppContextHolder;
import download.manager.DownloadStatusListener;
import download.manager.DownloadManager;
import download.manager.DownloadTaskInfo;
import download.manager.DownloadStatus;
import app.storage.FileLogger;

import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadCallback;
import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadService;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadInfoParcelable;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadMsgParcelable;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadRequest;
import com.tencent.gallerymanager.service.downloadapp.obj.MessageEnum;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadAppService extends Service {
    private static final String TAG = DownloadAppService.class.getSimpleName();
    /**
     * Copies every DownloadStatus field into the parcelable form the AIDL callback accepts; when
     * no listener has been registered yet, events are dropped.
     */
    DownloadStatusListener progressCallback = new DownloadStatusListener() {
        @Override
        public void onStatus(DownloadStatus timeStatus) {
            if (callback != null) {
                LDownloadMsgParcelable msg = new LDownloadMsgParcelable();
                msg.setTotalBytes(timeStatus.totalBytes);
                msg.setDownloadedBytes(timeStatus.downloadedBytes);
                msg.setErrorCode(timeStatus.errorCode);
                msg.setErrorMessage(timeStatus.errorMessage);
                msg.setAppName(timeStatus.appName);
                msg.setSavePath(timeStatus.savePath);
                msg.setExtra(timeStatus.extra);
                msg.setStatus(timeStatus.status);
                // Throwable is caught so a failing or dead remote callback does not propagate back
                // into the DownloadManager's reporting code.
                try {
                    callback.onProgress(msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private static int priority = 2;
    // 下载回调
    private IDownloadCallback callback;
    // 下载管理类
    private DownloadManager downloadManager;
    // 任务处理队列
    private Queue<DownloadRequest> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Guarded by lock. It is true from the moment a worker is submitted until that worker finds
     * the queue empty while holding the lock, so at most one worker runs at a time.
     */
    private boolean workerRunning = false;
    private final Object lock = new Object();

    @Override
    public IBinder onBind(Intent arg0) {
        // Every client gets the same stub, so all of them feed one shared task queue.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is only filled when nothing set it earlier. DownloadManager.getInstance and
        // every worker step read AppContextHolder.context, so it must be non-null first.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = getApplicationContext();
        }

        //下载日志开关
        FileLogger.setDebugEnabled(false);
        //日志打印到文件开关
        FileLogger.setFileEnabled(false);
        //开启下载加密
        FileLogger.setEncryptEnabled(true);
        // 初始化
        downloadManager = DownloadManager.getInstance(AppContextHolder.context);
        // API 监听
        downloadManager.setListener(progressCallback);
        downloadManager.setPriority((byte) priority);

        // 初始化线程池
        ThreadPoolManager.getInstance();

    }

    @Override
    public void onDestroy() {
        // Detaching the listener and clearing the callback stops events from being forwarded to a
        // client after the service is gone.
        downloadManager.setListener(null);
        callback = null;
        super.onDestroy();
    }

    private void enqueueTask(DownloadRequest r) {
        // The add happens outside the lock. This works because the worker checks isEmpty again
        // under the lock before it exits, so a task added just after a failed poll is still
        // processed.
        taskQueue.add(r);
        // 队列没有在处理时启动处理线程
        synchronized (lock) {
            if (!workerRunning) {
                workerRunning = true;
                ThreadPoolManager.getInstance().submitLegacyCommon(new DownloadWorker());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 此处返回START_STICKY，在这种情况下，如果Service进程被kill掉，保留Service的状态为开始状态，但不保留递送的intent对象。
        // 随后系统会试图重新创建service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。
        // 如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。
        return START_STICKY;
    }

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {

        @Override
        public void download(String dir, List<LDownloadInfoParcelable> saveInfo) {
            // A null or empty list queues nothing at all, so the save dir is not changed either.
            if (saveInfo != null && saveInfo.size() > 0) {
                DownloadRequest r = new DownloadRequest();
                r.type = MessageEnum.DOWNLOAD;
                r.saveDir = dir;
                r.payload = saveInfo;
                enqueueTask(r);
            }
        }

        @Override
        public void cancel(String dir, List<String> saveName) {
            // Unlike download, this queues a request even when the name list is null or empty.
            DownloadRequest r = new DownloadRequest();
            r.type = MessageEnum.CANCEL;
            r.saveDir = dir;
            r.payload = saveName;
            enqueueTask(r);
        }

        @Override
        public void registerListener(String dir, IDownloadCallback callback) {
            // Registering also carries a directory; the worker sets it as the save dir before
            // storing the callback.
            DownloadRequest r = new DownloadRequest();
            r.type = MessageEnum.REGISTER_LISTENER;
            r.saveDir = dir;
            r.payload = callback;
            enqueueTask(r);
        }

        @Override
        public void setDir(String dir) {
            DownloadRequest r = new DownloadRequest();
            r.type = MessageEnum.SET_DIR;
            r.saveDir = dir;
            enqueueTask(r);
        }

        @Override
        public void pause(String dir, List<String> saveName) {
            DownloadRequest r = new DownloadRequest();
            r.type = MessageEnum.PAUSE;
            r.saveDir = dir;
            r.payload = saveName;
            enqueueTask(r);
        }

    };

    /**
     * Drains taskQueue until it is found empty under the lock, then clears workerRunning and exits.
     */
    private class DownloadWorker implements Runnable {

        @Override
        public void run() {
            while (true) {
                // poll does not block; a null result leads to the locked emptiness check that ends
                // the worker.
                DownloadRequest r = taskQueue.poll();
                if (r != null) {
                    switch (r.type) {
                        case SET_DIR:
                            String dstDir = r.saveDir;
                            // The save dir is state held by the DownloadManager, which is why each
                            // directory-bearing request sets it again before acting.
                            DownloadManager.getInstance(AppContextHolder.context).setSaveDir(dstDir);
                            break;
                        case REGISTER_LISTENER:
                            String dir1 = r.saveDir;
                            IDownloadCallback callback = (IDownloadCallback) r.payload;
                            DownloadManager.getInstance(AppContextHolder.context).setSaveDir(dir1);
                            // A new registration replaces the previous callback, so only the most
                            // recent listener receives progress.
                            DownloadAppService.this.callback = callback;
                            break;
                        case DOWNLOAD:
                            String dir2 = r.saveDir;
                            List<LDownloadInfoParcelable> saveInfo = (List<LDownloadInfoParcelable>) r.payload;
                            // 已经完成的任务
                            List<DownloadStatus> completed = downloadManager.getCompletedList();
                            List<DownloadTaskInfo> downloadInfos = new ArrayList<>();
                            // Null entries are skipped. For example, with names [a, b, null] and a
                            // completed status whose appName is a, only b becomes a
                            // DownloadTaskInfo.
                            for (LDownloadInfoParcelable s : saveInfo) {
                                if (null != s) {
                                    boolean isExist = false;
                                    if (completed != null && completed.size() > 0) {
                                        for (int i = 0; i < completed.size(); i++) {
                                            DownloadStatus statusCompleted = completed.get(i);
                                            // Items match on the completed status's appName
                                            // against the item's name only; the URL is not
                                            // compared.
                                            if (null != statusCompleted && null != statusCompleted.appName && statusCompleted.appName.equals(s.getName())) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isExist) {
                                        DownloadTaskInfo info = new DownloadTaskInfo();
                                        info.name = s.getName();
                                        info.url = s.getUrl();
                                        info.extra = s.getExtra();
                                        downloadInfos.add(info);
                                    }
                                }
                            }
                            // If every item was null or already completed, no manager call is made
                            // and the save dir stays as it was.
                            if (downloadInfos.size() > 0) {
                                // The dir is set right before download2 so the new tasks use this
                                // request's directory and not one left by an earlier request.
                                DownloadManager.getInstance(AppContextHolder.context).setSaveDir(dir2);
                                DownloadManager.getInstance(AppContextHolder.context).download2(downloadInfos);
                            }
                            break;
                        case PAUSE:
                            String dir3 = r.saveDir;
                            List<String> saveName3 = (List<String>) r.payload;
                            DownloadManager.getInstance(AppContextHolder.context).setSaveDir(dir3);
                            DownloadManager.getInstance(AppContextHolder.context).pause(saveName3);
                            break;
                        case CANCEL:
                            String dir4 = r.saveDir;
                            List<String> saveName4 = (List<String>) r.payload;
                            DownloadManager.getInstance(AppContextHolder.context).setSaveDir(dir4);
                            DownloadManager.getInstance(AppContextHolder.context).pause(saveName4);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Checking again under the same lock that enqueueTask uses closes the gap
                    // where a task arrives after poll returned null. In that case the loop
                    // continues and workerRunning stays true.
                    synchronized (lock) {
                        if (taskQueue.isEmpty()) {
                            workerRunning = false;
                            return;
                        }
                    }
                }
            }
        }
    }
}
