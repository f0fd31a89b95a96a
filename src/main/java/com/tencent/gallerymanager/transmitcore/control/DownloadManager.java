/*
 * Funnels download commands onto one dedicated handler thread, where each public method posts a
 * message whose what code selects a call on the task manager that init builds there. Most commands
 * check that task manager for null and do nothing until it exists, so init should be posted before
 * them. Batch events come back through the inner listener, which forwards them to the registered
 * observers in blocks of at most 500 under observerLock. A map guarded by accelerateLock caches a
 * rewritten download URL per sha, and the listener hands that URL back when asked. release posts
 * the message that frees the task manager and quits the thread, dropping commands still queued
 * behind it.
 */
package com.tencent.gallerymanager.transmitcore.control;

import BELVELIA.CosSignKeyConfigItem;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.cloudlog.CloudOperationLogger;
import com.tencent.gallerymanager.transmitcore.BlockCounter;
import com.tencent.gallerymanager.transmitcore.observer.TransmitDownloadObserver;
import com.tencent.gallerymanager.transmitcore.database.DownloadDatabase;
import com.tencent.gallerymanager.transmitcore.download.DownloadBatchListener;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务管理类
 *
 */
public class DownloadManager {
    //子线程中创建下载管理类的Handler
    private Handler handler;
    /**
     * Worker thread whose looper runs handler; it is quit by message 5.
     */
    private HandlerThread handlerThread;
    //AIDL接口里的观察者
    private ArrayList<TransmitDownloadObserver> observers;
    /**
     * Stored as the application context, so a short-lived context passed to the constructor is not
     * kept alive by this manager.
     */
    private Context context;
    /**
     * Guards observers for add, remove and notification.
     */
    private final Object observerLock = new Object();
    /**
     * Guards accelerateMap, which setAccelerateDownload writes on the handler thread while
     * resolveMessage and clearAccelerateCache may run elsewhere.
     */
    private final Object accelerateLock = new Object();
    /**
     * Maps a photo sha to its accelerated download URL; the first URL stored for a sha stays until
     * clearAccelerateCache empties the map.
     */
    private HashMap<String, String> accelerateMap = new HashMap<>();
    /**
     * Set by init before message 0 is posted, so the handler thread sees it when it builds the
     * task manager; an empty tag turns off the resume count report.
     */
    private String reportTag;

    /**
     * 更新视图的回调
     */
    private class DownloadListenerImpl implements DownloadBatchListener {
        @Override
        public void onAdded(List<DownloadPhotoInfo> infos) {
            // notifyObservers takes observerLock itself, so these callbacks need no locking of
            // their own.
            notifyObservers(infos, 1);
        }

        @Override
        public void onStarted(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 5);
        }

        @Override
        public void onPaused(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 3);
        }

        @Override
        public void onResumed(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 4);
            // Counts the whole batch, so resuming 30 infos adds 30 to the report for this tag.
            if (!TextUtils.isEmpty(reportTag)) {
                CloudOperationLogger.getInstance().scheduleEventCountReport(context, infos.size(), reportTag);
            }
        }

        @Override
        public void onCompleted(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 6);
        }

        @Override
        public void onFailed(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 7);
        }

        @Override
        public void onCanceled(List<DownloadPhotoInfo> infos) {
            notifyObservers(infos, 2);
        }

        @Override
        public String resolveMessage(String sha) {
            // Returns the cached URL for this sha, or null when none was stored or the sha is
            // unknown.
            synchronized (accelerateLock) {
                if (accelerateMap != null && accelerateMap.containsKey(sha)) {
                    return accelerateMap.get(sha);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Runs on the handler thread for message 12 with isTemp true and message 13 with isTemp false.
     * It gathers all infos followed by the queued ones, pauses all infos, caches a rewritten URL
     * per sha, and in persistent mode also stores that URL as localPath and writes the info to the
     * database. It ends by handing infoListALL to deleteTasks, which posts it so it is handled
     * after this message.
     */
    private void setAccelerateDownload(boolean isTemp) {
        List<DownloadPhotoInfo> infoList = taskManager.getQueuedInfos();
        List<DownloadPhotoInfo> infoListALL = taskManager.getAllInfos();
        List<DownloadPhotoInfo> allInfoList = new ArrayList<>();
        ArrayList<String> orgList = new ArrayList<>(infoList.size());
        allInfoList.addAll(infoListALL);
        // If the two lists overlap, an info is visited twice, but the map keeps only the first URL
        // stored for its sha.
        allInfoList.addAll(infoList);

        if (allInfoList != null && allInfoList.size() > 0) {
            for (DownloadPhotoInfo i : allInfoList) {
                orgList.add(i.downloadUrl);
            }
        }

        // With both lists empty nothing is paused or cached; deleteTasks still posts the empty
        // list, which the handler skips.
        if (orgList != null && orgList.size() > 0) {
            if (taskManager != null) {
                // Called directly rather than posted, so the pause runs before the loop below
                // rewrites URLs.
                taskManager.pauseTasks(infoListALL);
            }

            synchronized (accelerateLock) {
                // orgList holds one URL per entry of allInfoList, so index i is valid in both.
                final int SIZE = orgList.size();
                for (int i = 0; i < SIZE; i++) {
                    DownloadPhotoInfo info = allInfoList.get(i);
                    if (info == null)
                        continue;
                    // Entries with downloadState 1 or 2 keep their original URL.
                    if (info.downloadState == 2 || info.downloadState == 1) {
                        continue;
                    }
                    String sha = info.key;//得到sha
                    // getAccelerateUrl returns the original URL when no rewrite applies, so an
                    // unchanged URL can still be cached.
                    String rsp = getAccelerateUrl(info);//换域名
                    if (TextUtils.isEmpty(rsp) || TextUtils.isEmpty(sha)) {
                        continue;
                    }
                    // An existing entry wins; only clearAccelerateCache lets a sha get a new URL.
                    if (!accelerateMap.containsKey(sha)) {
                        accelerateMap.put(sha, rsp);
                    }
                    // Temporary mode only fills the cache; infos and database rows stay untouched.
                    if (isTemp) {
                        continue;
                    }
                    info.localPath = rsp;
                    DownloadDatabase.getInstance(context, reportTag).update(info);
                }
            }
        }
        deleteTasks(infoListALL);
    }

    /**
     * Builds the thread and handler only; the task manager is created later on that thread when
     * init posts message 0.
     */
    public DownloadManager(Context context) {
        observers = new ArrayList<>();
        this.context = context.getApplicationContext();
        handlerThread = ThreadPoolManager.getInstance().newHandlerThread("download_mgr_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Codes are posted by: 0 init, 1 addTasks, 2 startTasks, 3 pauseTasks, 4
                // deleteTasks, 5 release, 6 pauseAll, 7 resumeAll, 8 checkDelayed, 9
                // setConcurrency, 10 stopAll, 11 removeFinishedTasks, 12 and 13 requestAccelerate.
                switch (msg.what) {
                    case 0:
                        // Messages run in order on one thread, so commands posted after init see
                        // this task manager, while those handled before it find null and are
                        // dropped.
                        taskManager = new com.tencent.gallerymanager.transmitcore.download.DownloadManager(DownloadManager.this.context, new DownloadListenerImpl(), reportTag);
                        break;
                    case 1:
                        // The caller's list is passed by reference in msg.obj, so changing it
                        // after posting changes what the task manager receives.
                        List<DownloadPhotoInfo> infos = (List<DownloadPhotoInfo>) msg.obj;
                        if (infos != null && infos.size() > 0 && taskManager != null) {
                            taskManager.startTasks(infos);
                        }
                        break;
                    case 2:
                        List<DownloadPhotoInfo> deleteInfos = (List<DownloadPhotoInfo>) msg.obj;
                        if (deleteInfos != null && deleteInfos.size() > 0 && taskManager != null) {
                            taskManager.removeTasks(deleteInfos);
                        }
                        break;
                    case 3:
                        List<DownloadPhotoInfo> pauseTask = (List<DownloadPhotoInfo>) msg.obj;
                        if (pauseTask != null && pauseTask.size() > 0 && taskManager != null) {
                            taskManager.pauseTasks(pauseTask);
                        }
                        break;
                    case 4:
                        List<DownloadPhotoInfo> resumeTask = (List<DownloadPhotoInfo>) msg.obj;
                        if (resumeTask != null && resumeTask.size() > 0 && taskManager != null) {
                            taskManager.resumeTasks(resumeTask);
                        }
                        break;
                    case 5:
                        if (taskManager != null) {
                            taskManager.release();
                        }
                        if (handler != null) {
                            // Clears messages still queued behind this one before the looper is
                            // quit.
                            handler.removeCallbacksAndMessages(null);
                        }
                        if (handlerThread != null) {
                            handlerThread.quit();
                        }
                        break;
                    case 6:
                        if (taskManager != null) {
                            taskManager.pauseAll();
                        }
                        break;
                    case 7:
                        if (taskManager != null) {
                            taskManager.resumeAll();
                        }
                        break;
                    case 8:
                        if (taskManager != null) {
                            taskManager.resumeFailedTasks();
                        }
                        break;
                    case 9:
                        if (taskManager != null) {
                            // arg1 carries the concurrency value set by setConcurrency.
                            taskManager.stopAll(msg.arg1);
                        }
                        break;
                    case 10:
                        if (taskManager != null) {
                            taskManager.clearAll();
                        }
                        break;
                    case 11:
                        if (taskManager != null) {
                            taskManager.removeFinishedTasks();
                        }
                        break;
                    case 12:
                        setAccelerateDownload(true);
                        break;
                    case 13:
                        setAccelerateDownload(false);
                        break;
                }
                // Returning true keeps Handler's own handleMessage from running, including for
                // codes not listed.
                return true;
            }
        });
    }

    /**
     * 通知AIDL接口的UI变动
     *
     * @param infos 任务列表
     * @param type  任务的变动类型
     */
    private void notifyObservers(List<DownloadPhotoInfo> infos, int type) {
        // Sends infos in blocks of 500; the block count comes from BlockCounter.countBlocks and
        // endIndex caps the last block, so 1234 infos in three blocks give the ranges [0,500),
        // [500,1000) and [1000,1234).
        final int size = infos.size();
        int count = BlockCounter.countBlocks(size);
        // One list is reused and cleared for every block, so an observer that keeps the reference
        // sees its contents change.
        List<DownloadPhotoInfo> subList = new ArrayList(500);
        for (int i = 0; i < count; i++) {
            subList.clear();
            int startIndex = i * 500;
            int endIndex = (startIndex + 500) <= size ? (startIndex + 500) : size;
            subList.addAll(infos.subList(startIndex, endIndex));
            // The lock is taken per block, so observers can be added or removed between blocks of
            // the same batch.
            synchronized (observerLock){
                for (TransmitDownloadObserver observer : observers) {
                    // Each observer call is wrapped on its own, so an exception from one observer,
                    // such as a RemoteException from a gone remote process, does not stop delivery
                    // to the others.
                    switch (type) {
                        case 1:
                            try {
                                observer.onDownloadAdded(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 2:
                            try {
                                observer.onDownloadCanceled(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 3:
                            try {
                                observer.onDownloadStarted(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 4:
                            try {
                                observer.onDownloadProgress(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 5:
                            try {
                                observer.onDownloadCompleted(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 6:
                            try {
                                observer.onDownloadFailed(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                        case 7:
                            try {
                                observer.onDownloadPaused(subList);
                            } catch (Exception ignored) {

                            }
                            break;
                    }
                }

            }

        }
    }

    /**
     * Drops observers whose id is null or whose getObserverId throws; null entries stay. Callers
     * hold observerLock, and removal goes through the iterator so the loop does not fail mid-walk.
     */
    private void cleanObservers() {
        Iterator<TransmitDownloadObserver> observerIterator = observers.iterator();
        while (observerIterator.hasNext()) {
            TransmitDownloadObserver observer = observerIterator.next();
            if (observer != null) {
                try {
                    if (observer.getObserverId() == null) {
                        observerIterator.remove();
                    }
                } catch (Exception e) {
                    observerIterator.remove();
                }
            }
        }
    }

    //云相册任务管理类
    private com.tencent.gallerymanager.transmitcore.download.DownloadManager taskManager;

    /**
     * 重新开始所有持久化与正在下载的任务
     */
    public void resumeAll() {
        // Only posts the command; the resume happens later on the handler thread.
        Message message = Message.obtain();
        message.what = 7;
        handler.sendMessage(message);
    }

    /**
     * 暂停所有
     */
    public void pauseAll() {
        Message message = Message.obtain();
        message.what = 6;
        handler.sendMessage(message);
    }

    /**
     * 从观察者队列里移除某个观察者
     *
     * @param observer 观察者
     * @throws RemoteException
     */
    public void removeObserver(TransmitDownloadObserver observer) throws RemoteException {
        // Matches by observer id and removes the first match only; cleanObservers runs first so
        // the ids compared were non-null when checked.
        synchronized (observerLock) {
            if (observer != null) {
                cleanObservers();
                Iterator<TransmitDownloadObserver> observerIterator = observers.iterator();
                while (observerIterator.hasNext()) {
                    TransmitDownloadObserver tempObserver = observerIterator.next();
                    if (tempObserver != null && tempObserver.getObserverId().equals(observer.getObserverId())) {
                        observerIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    public void removeFinishedTasks() {
        Message message = Message.obtain();
        message.what = 11;
        handler.sendMessage(message);
    }

    /**
     * @param photos 下载图片的信息
     */
    public void deleteTasks(List<DownloadPhotoInfo> photos) {
        Message message = Message.obtain();
        message.obj = photos;
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * false posts 12, which only fills the accelerate cache; true posts 13, which also writes the
     * URL to localPath and the database.
     */
    public void requestAccelerate(boolean cancel) {
        if (!cancel) {
            handler.sendEmptyMessage(12);
        } else {
            handler.sendEmptyMessage(13);
        }
    }

    /**
     * 添加下载任务
     *
     * @param photos 下载图片的信息
     */
    public void addTasks(List<DownloadPhotoInfo> photos) {
        Message message = Message.obtain();
        message.obj = photos;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 向观察者队列添加观察者，已有相同标识的观察者则替换
     *
     * @param observer 观察者
     */
    public void addObserver(TransmitDownloadObserver observer) throws RemoteException {
        // Replaces an observer with the same id in place, so notification order is unchanged;
        // otherwise appends it.
        synchronized (observerLock){
            if (observer != null) {
                //先移除无用的观察者
                cleanObservers();
                //再查看录入的 observer在不在队列中
                int index = 0;
                boolean needAdd = true;
                //判断队列中是否有相同的
                for (TransmitDownloadObserver tempObserver : observers) {
                    if (tempObserver.getObserverId().equals(observer.getObserverId())) {
                        needAdd = false;
                        break;
                    }
                    // Counts entries before the match, so index points at the observer to replace
                    // when the loop breaks.
                    index++;
                }
                if (needAdd) {
                    observers.add(observer);
                } else {
                    observers.set(index, observer);
                }
            }
        }
    }

    public void startTasks(List<DownloadPhotoInfo> pausedTasks) {
        Message message = Message.obtain();
        message.obj = pausedTasks;
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * 清除加速的缓存
     */
    public void clearAccelerateCache() {
        // Needed before a later accelerate request can store new URLs, because existing shas are
        // never overwritten.
        synchronized (accelerateLock) {
            if (accelerateMap != null) {
                accelerateMap.clear();
            }
        }
    }

    /**
     * Picks the sign-key config item by media kind (1 for a video path, 0 otherwise), the info's
     * cosType and whether extraData is set, then replaces every occurrence of the slow prefix with
     * the fast one. A URL "A/x" with slow prefix "A" and fast prefix "B" becomes "B/x". The URL
     * comes back unchanged when there is no config or item, a prefix is empty, or it lacks the
     * slow prefix; a null URL comes back null.
     */
    private String getAccelerateUrl(DownloadPhotoInfo info) {
        if (CosSignManager.getInstance().getCurrentCosDMConfig() == null) {
            return info.downloadUrl;
        }
        String url = info.downloadUrl;
        CosSignKeyConfigItem cosSignKeyConfigItem = null;
        if (ImageInfoUtils.isVideoPath(info.photoId)) {
            cosSignKeyConfigItem = CosSignManager.getInstance().getCurrentCosDMConfig().getCosSignKeyConfigItem(CosDMConfig.getSignType(1, info.cosType, (info.extraData != null)));
        } else {
            cosSignKeyConfigItem = CosSignManager.getInstance().getCurrentCosDMConfig().getCosSignKeyConfigItem(CosDMConfig.getSignType(0, info.cosType, (info.extraData != null)));
        }
        String fastPrefix = null;
        String slowPrefix = null;
        if (cosSignKeyConfigItem != null) {
            fastPrefix = cosSignKeyConfigItem.fastUrl;
            slowPrefix = cosSignKeyConfigItem.slowUrl;
        }
        if (!TextUtils.isEmpty(info.downloadUrl)) {
            if (!TextUtils.isEmpty(fastPrefix) && !TextUtils.isEmpty(slowPrefix)) {
                if (info.downloadUrl.contains(slowPrefix)) {
                    url = info.downloadUrl.replace(slowPrefix, fastPrefix);
                }
            }
        }
        return url;
    }

    /**
     * 云相册管理类的初始化
     *
     * @param pMInfo SDK的用户信息
     */
    public void init(String reportTag, PMobileInfo pMInfo) {
        // The tag is stored before the message is posted, so the handler thread reads it when
        // building the task manager.
        this.reportTag = reportTag;
        handler.sendEmptyMessage(0);
    }

    /**
     * 释放下载资源
     */
    public void release() {
        // Task teardown happens later on the handler thread, but the observer list is cleared
        // right away on the calling thread.
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
        if (observers != null) {
            observers.clear();
        }
    }

    /**
     * 设置相册下载并发数
     *
     * @param c 并发数
     */
    public void setConcurrency(int c) {
        Message message = Message.obtain();
        message.what = 9;
        message.arg1 = c;
        handler.sendMessage(message);
    }

    /**
     * 获取每页的下载任务
     *
     * @return
     */
    public List<DownloadPhotoInfo> getTaskPage(int page) {
        // Reads on the caller's thread in pages of 500; with 1200 tasks, page 2 gives [1000,1200)
        // and page 3 starts at 1500 and returns null. With exactly 1000 tasks, page 2 starts at
        // 1000, passes the first check, then returns null because endIndex equals startIndex; null
        // also comes back before init.
        List<DownloadPhotoInfo> ret = null;
        if (taskManager != null) {
            List<DownloadPhotoInfo> allTasks = taskManager.getAllInfos();
            int startIndex = page * 500;
            if (startIndex > allTasks.size()) {
                return null;
            }
            int endIndex = (startIndex + 500);
            endIndex = endIndex > allTasks.size() ? allTasks.size() : endIndex;
            if (endIndex <= startIndex) {
                return null;
            }
            ret = new ArrayList<>(endIndex - startIndex + 1);
            ret.addAll(allTasks.subList(startIndex, endIndex));
        }
        return ret;
    }

    /**
     * 获取任务个数
     *
     * @return
     */
    public int getTaskCount() {
        // Returns 0 until init has built the task manager.
        int ret = 0;
        if (taskManager != null) {
            ret = taskManager.getTaskCount();
        }
        return ret;
    }

    /**
     * 判断是否处于空闲状态
     *
     * @return
     */
    public boolean isIdle() {
        // Returns true until init has built the task manager; afterwards it returns
        // taskManager.isLoading() as is.
        boolean ret = true;
        if (taskManager != null) {
            ret = taskManager.isLoading();
        }
        return ret;
    }

    public void stopAll() {
        // Code 10 makes the handler call clearAll on the task manager.
        Message message = Message.obtain();
        message.what = 10;
        handler.sendMessage(message);
    }

    /**
     * 暂停任务列表中任务的下载
     *
     * @param infos 下载列表信息
     */
    public void pauseTasks(List<DownloadPhotoInfo> infos) {
        Message message = Message.obtain();
        message.obj = infos;
        message.what = 3;
        handler.sendMessage(message);
    }

    public void checkDelayed() {
        Message message = Message.obtain();
        message.what = 8;
        // Runs resumeFailedTasks two seconds later; earlier pending calls are not removed, so
        // repeated calls queue repeated retries.
        handler.sendMessageDelayed(message, 2 * DateUtils.SECOND_IN_MILLIS);
    }
}
