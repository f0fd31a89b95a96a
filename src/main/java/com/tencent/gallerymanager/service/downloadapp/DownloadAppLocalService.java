/*
 * Gives clients a Messenger front end for app downloads. Each client message asks to download
 * (what 0), pause (1) or cancel (2) a batch of apps. It is queued until a bound remote
 * IDownloadService is connected, then forwarded to it with the apk directory. Status reports come
 * back through a callback and drive DownloadTaskManager and DownloadAppReport for the task with
 * the same appName. taskList holds the tasks sent for download; a finished task is removed from
 * it, and the all-finished status clears it and stops the service. EventBus events for network
 * changes and notification actions pause, resume, retry or report tasks through the same
 * executeMessage path.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.event2.PairEvent;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadCallback;
import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadService;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadInfoParcelable;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadMsgParcelable;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadTask;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;
import download.manager.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 后台下载应用Service
 */
public class DownloadAppLocalService extends Service {
    private static final String TAG = DownloadAppLocalService.class.getSimpleName();

    /**
     * Tracks binding to the remote service. UNCONNECT starts a bind on the next client message,
     * CONNECTING queues messages, and CONNECTED runs them directly.
     */
    private enum ConnectState {
        UNCONNECT,
        CONNECTING,
        CONNECTED
    }

    /**
     * Proxy for the remote download service, set on connect and nulled on disconnect;
     * executeMessage does nothing while it is null.
     */
    private IDownloadService service;
    private ConnectState connectState;
    /**
     * Tasks handed to the remote service, looked up by appName or notifyId. It is null until the
     * first successful download request and set back to null when all downloads finish.
     */
    private List<DownloadTask> taskList;
    /**
     * The remote download service reports every status change through this callback, on its own
     * thread, so handleStatus is synchronized with the main thread's handlers. Null messages are
     * ignored.
     */
    private IDownloadCallback callback = new IDownloadCallback.Stub() {
        @Override
        public void onProgress(LDownloadMsgParcelable msg) {
            if (msg != null) {
                handleStatus(toStatus(msg));
            }
        }
    };
    private DownloadTaskManager taskManager;
    /**
     * Last notify ID handed out. It starts at 0, which is outside the cycle, so the first ID is 3.
     */
    private int notifyIdCounter = 0;

    /**
     * 挂起的消息队列，线程安全
     */
    private volatile LinkedBlockingQueue<Message> pendingMessages = new LinkedBlockingQueue<>();

    /**
     * Last known network type, compared with each MediaEvent to detect losing or regaining Wi-Fi.
     */
    private NetworkUtils.NetworkType2 networkType;

    /**
     * Registers with EventBus as soon as the instance exists, so network and notification events
     * arrive even before any client message; only unregisterAndStop unregisters.
     */
    public DownloadAppLocalService() {
        connectState = ConnectState.UNCONNECT;
        taskManager = new DownloadTaskManager();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        networkType = NetworkUtils.getNetType(AppContextHolder.context);
    }

    /**
     * Copies the remote message into a DownloadStatus so handleStatus works on one type. status is
     * an int code compared against DownloadStatus.Status values.
     */
    private DownloadStatus toStatus(LDownloadMsgParcelable msg) {
        DownloadStatus status = new DownloadStatus();
        status.totalBytes = msg.getTotalBytes();
        status.downloadedBytes = msg.getDownloadedBytes();
        status.errorCode = msg.getErrorCode();
        status.errorMessage = msg.getErrorMessage();
        status.appName = msg.getAppName();
        status.savePath = msg.getSavePath();
        status.extra = msg.getExtra();
        status.status = msg.getStatus();
        return status;
    }

    /**
     * Rebuilds a request from a stored task so it can be resent as a download. fileName comes from
     * task.name, and the positive notifyId is carried over so toTask keeps the same notification
     * instead of drawing a new ID.
     */
    private DownloadAppInfo toAppInfo(DownloadTask task) {
        DownloadAppInfo info = new DownloadAppInfo();
        info.fileName = task.name;
        info.totalBytes = task.totalBytes;
        info.appName = task.appName;
        info.downloadUrl = task.downloadUrl;
        info.extraInfo = task.extraInfo;
        info.notifyId = task.notifyId;
        info.iconUrl = task.iconUrl;
        info.packageName = task.packageName;
        info.channel = task.channel;
        info.reportSource = task.reportSource;
        info.mode = task.mode;
        info.cardAdInfo = task.cardAdInfo;
        info.adId = task.adId;
        return info;
    }

    /**
     * Appends to taskList each requested task whose appName is not already there, and returns just
     * those appended. A working copy is used so each existing task matches at most one request.
     * For example, taskList [a] and requests [a, a, b]: the first a matches and is removed from
     * the copy, then the second a and b are new, giving [a, b]. A null appName never matches.
     * Returns an empty list if either list is null.
     */
    private List<DownloadTask> filterNewTasks(List<DownloadTask> requestTaskList) {
        List<DownloadTask> newList = new ArrayList<>();
        if (taskList != null && requestTaskList != null) {
            List<DownloadTask> tempList = new ArrayList<>(taskList);
            boolean need_join;
            for (DownloadTask requestTask : requestTaskList) {
                need_join = false;
                for (int i = tempList.size() - 1; i >= 0; i--) {
                    if (tempList.get(i).appName == null || requestTask.appName == null) {
                        continue;
                    }
                    if (tempList.get(i).appName.equals(requestTask.appName)) {
                        tempList.remove(i);
                        need_join = true;
                        break;
                    }
                }

                if (!need_join) {
                    taskList.add(requestTask);
                    newList.add(requestTask);
                }
            }
        }
        return newList;
    }

    private void clearTasks() {
        if (taskList != null) {
            taskList.clear();
            taskList = null;
        }
    }

    /**
     * Linear search returning the first task with this appName, or null for an empty name, no
     * list, or no match.
     */
    private DownloadTask findTask(String appName) {
        if (!TextUtils.isEmpty(appName) && taskList != null) {
            for (DownloadTask task : taskList) {
                if (task.appName.equals(appName)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 产生通知ID，在3到100之间循环
     */
    private int nextNotifyId() {
        // Cycles through 3..100, the same range the notification receiver accepts. Values 3 to 99
        // step up by one; 100 or anything outside the range, such as the initial 0, resets to 3.
        // For example, 99 gives 100, and then 100 gives 3.
        if (notifyIdCounter < 100 && notifyIdCounter >= 3) {
            notifyIdCounter++;
        } else {
            notifyIdCounter = 3;
        }
        return notifyIdCounter;
    }

    /**
     * Replays the messages queued while connecting, in queue order, then empties the queue.
     * onServiceConnected calls it after setting service, so executeMessage does not return early.
     */
    private void flushPendingMessages() {
        if (pendingMessages.size() > 0) {
            for (Message msg : pendingMessages) {
                executeMessage(msg);
            }
        }
        pendingMessages.clear();
    }

    /**
     * Dispatches one remote status by its code. Single finish notifies the task manager, installs
     * the apk from savePath, reports, and drops the task. Single failure and begin notify and
     * report. Progress copies byte counts into the task before notifying. All finished clears the
     * list and stops the service, and other codes are ignored.
     */
    private synchronized void handleStatus(DownloadStatus status) {
        if (status.status == DownloadStatus.Status.STATUS_SINGLE_FINSH.toInt()) {
            DownloadTask task = findTask(status.appName);
            taskManager.onDownloadFinish(task);
            DownloadAppUtils.installApk(status.savePath);
            DownloadAppReport.reportDownloadFinish(task);
            // Removed only after reporting, so findTask above still finds this task.
            removeTask(status);
        } else if (status.status == DownloadStatus.Status.STATUS_SINGLE_FAILED.toInt()) {
            DownloadTask task = findTask(status.appName);
            taskManager.onDownloadFail(task);
            DownloadAppReport.reportDownloadFailed(task);
        } else if (status.status == DownloadStatus.Status.STATUS_BEGIN.toInt()) {
            DownloadTask task = findTask(status.appName);
            taskManager.onDownloadBegin(task);
            DownloadAppReport.reportDownloadStart(task);
        } else if (status.status == DownloadStatus.Status.STATUS_PROCESS.toInt()) {
            DownloadTask task = findTask(status.appName);
            updateProgress(status, task);
            taskManager.onDownloadProgress(task);
        } else if (status.status == DownloadStatus.Status.STATUS_ALL_FINSH.toInt()) {
            // clearTasks sets taskList to null, so a later download request starts a fresh list.
            clearTasks();
            unregisterAndStop();
        }
    }

    /**
     * Every message from a bound client goes straight to handleClientMessage. Overriding
     * dispatchMessage bypasses both a Message callback and handleMessage.
     */
    final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            handleClientMessage(msg);
        }
    });

    /**
     * Runs one command against the remote service, synchronized with handleStatus and the event
     * handlers that share taskList. Code 0 takes a List of DownloadAppInfo; codes 1 and 2 take a
     * List of app names. All calls pass the apk directory.
     */
    private synchronized void executeMessage(Message msg) {
        if (service == null) {
            return;
        }
        // Stays 1 unless the download call returns without a RemoteException; tasks are recorded
        // only in that case.
        int ret = 1;
        List<String> list;
        switch (msg.what) {
            case 0:
                List<DownloadAppInfo> appInfoList = (List<DownloadAppInfo>) msg.obj;
                List<LDownloadInfoParcelable> infoList = new ArrayList<>();
                for (DownloadAppInfo info : appInfoList) {
                    infoList.add(toInfoParcelable(info));
                }
                try {
                    service.download(StoragePaths.getApkDir(), infoList);
                    ret = 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (ret == 0) {
                    // Created here, so taskList stays null until a download request has reached
                    // the remote service.
                    if (taskList == null) {
                        taskList = new ArrayList<>();
                    }
                    // Resent tasks with an appName already in taskList are neither added again nor
                    // shown as waiting; only the new ones are.
                    List<DownloadTask> newList = filterNewTasks(toTasks(appInfoList));
                    markNewTasksWaiting(newList);
                    break;
                }
                break;
            case 1:
                list = (List<String>) msg.obj;
                if (list != null && list.size() > 0) {
                    try {
                        service.pause(StoragePaths.getApkDir(), list);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Pause notifications go out even if the remote call threw, for each name that
                    // is still in taskList.
                    for (String appName : list) {
                        DownloadTask task = findTask(appName);
                        if (task != null) {
                            taskManager.onDownloadPause(task);
                        }
                    }
                }
                break;
            case 2:
                // Cancel leaves taskList and the task manager unchanged.
                list = (List<String>) msg.obj;
                if (list != null && list.size() > 0) {
                    try {
                        service.cancel(StoragePaths.getApkDir(), list);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载队列中暂停的任务，保持暂停状态，其它新任务进入等待状态
     */
    private void markNewTasksWaiting(List<DownloadTask> list) {
        // Shows the waiting state for each new task unless its file already exists in the apk dir.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                boolean hasDownloaded = false;
                // A file named appName in the apk dir means the download already exists, so no
                // waiting notification is shown for it.
                if (!TextUtils.isEmpty(list.get(i).appName)
                        && DownloadAppUtils.fileExists(StoragePaths.getApkDir() + File.separator + list.get(i).appName)) {
                    hasDownloaded = true;
                }
                if (!hasDownloaded) {
                    taskManager.onDownloadWait(list.get(i));
                }
            }
        }
    }

    /**
     * Copies byte counts from a progress status into the task and returns it, or null if either
     * argument is null. totalBytes is kept when the status reports 0 or less, so a report without
     * a known size does not erase an earlier one.
     */
    private DownloadTask updateProgress(DownloadStatus status, DownloadTask task) {
        if (status == null || task == null) {
            return null;
        }
        if (status.totalBytes > 0) {
            task.totalBytes = status.totalBytes;
        }
        task.downloadedBytes = status.downloadedBytes;
        return task;
    }

    /**
     * 下载完成的任务，从任务队列中移除
     */
    private void removeTask(DownloadStatus status) {
        // Removes only the first task whose appName matches.
        if (status == null || TextUtils.isEmpty(status.appName)) {
            return;
        }
        if (taskList == null) {
            return;
        }

        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).appName.equals(status.appName)) {
                taskList.remove(i);
                break;
            }
        }
    }

    /**
     * 报告数据
     */
    private void reportTasks(List<DownloadTask> taskList, boolean pause) {
        // With pause true every task is reported as paused, otherwise as waiting; a null or empty
        // list reports nothing.
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                DownloadTask task = taskList.get(i);
                if (pause) {
                    DownloadAppReport.reportDownloadPaused(task);
                } else {
                    DownloadAppReport.reportWaiting(task);
                }
            }
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts DownloadAppService, so the remote service is
     * both bound and started. The state becomes CONNECTING before the call, so further client
     * messages are queued rather than triggering another bind.
     */
    private void connectService() {
        connectState = ConnectState.CONNECTING;
        try {
            Intent intent = new Intent(AppContextHolder.context, DownloadAppService.class);
            AppContextHolder.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            AppContextHolder.context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect, registers the status callback for the apk dir and replays the queued messages.
     * Only after that does the state become CONNECTED.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = IDownloadService.Stub.asInterface(iBinder);

            try {
                service.registerListener(StoragePaths.getApkDir(), callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            flushPendingMessages();
            connectState = ConnectState.CONNECTED;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Queued messages are dropped and the proxy cleared, so the next client message binds
            // again through the UNCONNECT case.
            connectState = ConnectState.UNCONNECT;

            if (pendingMessages != null) {
                pendingMessages.clear();
            }
            if (service != null) {
                service = null;
            }
        }
    };

    /**
     * Unregisters from EventBus before stopping, so this instance receives no further network or
     * notification events.
     */
    private void unregisterAndStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopSelf();
    }

    /**
     * Builds a task from a request. A notifyId of 0 or less gets a fresh ID from nextNotifyId,
     * while a positive one, such as one from toAppInfo, is kept. name and appName both take
     * fileName, the key used by findTask, removeTask and the remote status.
     */
    private DownloadTask toTask(DownloadAppInfo info) {
        DownloadTask task = new DownloadTask();
        if (info.notifyId <= 0) {
            task.notifyId = nextNotifyId();
        } else {
            task.notifyId = info.notifyId;
        }
        task.name = info.fileName;
        task.appName = info.fileName;
        task.totalBytes = info.totalBytes;
        task.downloadUrl = info.downloadUrl;
        task.extraInfo = info.extraInfo;
        task.iconUrl = info.iconUrl;
        task.packageName = info.packageName;
        task.channel = info.channel;
        task.reportSource = info.reportSource;
        task.mode = info.mode;
        task.cardAdInfo = info.cardAdInfo;
        task.adId = info.adId;
        return task;
    }

    /**
     * Returns null rather than an empty list for null or empty input; filterNewTasks then returns
     * an empty list.
     */
    private List<DownloadTask> toTasks(List<DownloadAppInfo> appInfoList) {
        if (appInfoList != null && appInfoList.size() > 0) {
            List<DownloadTask> taskList = new ArrayList<>();
            for (int i = 0; i < appInfoList.size(); i++) {
                taskList.add(toTask(appInfoList.get(i)));
            }
            return taskList;
        }
        return null;
    }

    private LDownloadInfoParcelable toInfoParcelable(DownloadAppInfo appInfo) {
        // Only the file name (the remote saves the download under it), URL and extra info cross to
        // the remote service. The other fields stay local.
        LDownloadInfoParcelable parcelable = new LDownloadInfoParcelable();
        parcelable.setName(appInfo.fileName);
        parcelable.setUrl(appInfo.downloadUrl);
        parcelable.setExtra(appInfo.extraInfo);
        return parcelable;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Clients reach this service only through the Messenger; the remote IDownloadService proxy
        // is not exposed.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Drops the task manager, the task list and the pending queue before the service goes away.
     */
    @Override
    public void onDestroy() {
        if (taskManager != null) {
            taskManager = null;
        }
        if (taskList != null) {
            taskList.clear();
            taskList = null;
        }
        if (pendingMessages != null) {
            pendingMessages.clear();
            pendingMessages = null;
        }
        super.onDestroy();
    }

    /**
     * Entry point for client messages. When unconnected it starts binding and queues a copy; while
     * connecting it only queues a copy; once connected it runs the message directly. Copies keep
     * only what and obj, because the Looper recycles the dispatched Message after the handler
     * returns.
     */
    public void handleClientMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (connectState) {
            case UNCONNECT:
                connectService();
                Message pendingMsg = new Message();
                pendingMsg.what = msg.what;
                pendingMsg.obj = msg.obj;
                pendingMessages.add(pendingMsg);
                break;
            case CONNECTING:
                pendingMsg = new Message();
                pendingMsg.what = msg.what;
                pendingMsg.obj = msg.obj;
                pendingMessages.add(pendingMsg);
                break;
            case CONNECTED:
                executeMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Compares the new network type with the previous one. Losing Wi-Fi to mobile or none, or
     * going from mobile to none, pauses every task in taskList. Going to Wi-Fi from none or mobile
     * resends every task as a download. Both report the tasks and show a toast. Other changes,
     * such as none to mobile, only update networkType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(MediaEvent event) {
        NetworkUtils.NetworkType2 cacheType = networkType;
        networkType = event.mediaInfo;
        if (cacheType != networkType) {
            boolean netTypeChanged = (cacheType == NetworkUtils.NetworkType2.WIFI && (networkType == NetworkUtils.NetworkType2.MOBILE || networkType == NetworkUtils.NetworkType2.NONE)
                    || (cacheType == NetworkUtils.NetworkType2.MOBILE && networkType == NetworkUtils.NetworkType2.NONE));

            if (netTypeChanged) {
                if (taskList != null && taskList.size() > 0) {
                    Message msg = new Message();
                    msg.what = 1;//暂停
                    List<String> pendList = new ArrayList<>();
                    for (int i = 0; i < taskList.size(); i++) {
                        pendList.add(taskList.get(i).appName);
                    }
                    msg.obj = pendList;
                    // Runs executeMessage directly rather than through handleClientMessage, so
                    // while the remote proxy is null the pause call is skipped but the report and
                    // toast still happen.
                    executeMessage(msg);
                    reportTasks(taskList, true);
                    ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_net_pause, ToastUtils.TipType
                            .TYPE_ORANGE);
                }
            } else if (networkType == NetworkUtils.NetworkType2.WIFI && (cacheType == NetworkUtils.NetworkType2.NONE ||
                    cacheType == NetworkUtils.NetworkType2.MOBILE)) {
                if (taskList != null && taskList.size() > 0) {
                    Message msg = new Message();
                    msg.what = 0;//继续
                    List<DownloadAppInfo> continueList = new ArrayList<>();
                    for (int i = 0; i < taskList.size(); i++) {
                        // toAppInfo keeps each task's notifyId and fileName, so the resend reuses
                        // its notification and filterNewTasks treats it as existing.
                        continueList.add(toAppInfo(taskList.get(i)));
                    }
                    msg.obj = continueList;
                    executeMessage(msg);
                    reportTasks(taskList, false);
                    ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_net_continue, ToastUtils.TipType
                            .TYPE_GREEN);
                }
            }
        }
    }

    /**
     * Handles notification actions posted by DownloadAppNotificationReceiver for the task whose
     * notifyId equals secondary. primary 1 pauses, 2 continues, 3 retries and 4 cancels. Continue
     * and retry both resend the task as a download request and differ only in their report and
     * toast. Cancel only reports, without pausing or removing the task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEvent(PairEvent event) {
        if (event.primary == 1) {
//            此处处理暂停逻辑
            if (taskList != null && taskList.size() > 0) {
                Message msg = new Message();
                msg.what = 1;//暂停
                List<String> pendList = new ArrayList<>();
                DownloadTask task = null;
                for (int i = 0; i < taskList.size(); i++) {
                    // notifyId links the notification to its task; only the first match is used.
                    if (taskList.get(i).notifyId == event.secondary) {
                        task = taskList.get(i);
                        pendList.add(task.appName);
                        break;
                    }
                }
                if (pendList.size() > 0) {
                    msg.obj = pendList;
                    executeMessage(msg);

                    DownloadAppReport.reportDownloadPaused(task);
                    ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_pause, ToastUtils.TipType
                            .TYPE_GREEN);
                }
            }
        } else if (event.primary == 2) {
//            此处处理继续下载的逻辑
            if (taskList != null && taskList.size() > 0) {
                Message msg = new Message();
                msg.what = 0;//继续
                List<DownloadAppInfo> continueList = new ArrayList<>();
                DownloadTask task = null;
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).notifyId == event.secondary) {
                        task = taskList.get(i);
                        continueList.add(toAppInfo(task));
                        break;
                    }
                }
                if (continueList.size() > 0) {
                    msg.obj = continueList;
                    executeMessage(msg);

                    DownloadAppReport.reportWaiting(task);
                    ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_continue, ToastUtils.TipType
                            .TYPE_GREEN);
                }
            }
        } else if (event.primary == 3) {
//            此处处理重试的逻辑
            if (taskList != null && taskList.size() > 0) {
                Message msg = new Message();
                msg.what = 0;//继续
                List<DownloadAppInfo> retryList = new ArrayList<>();
                DownloadTask task = null;
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).notifyId == event.secondary) {
                        task = taskList.get(i);
                        retryList.add(toAppInfo(task));
                        break;
                    }
                }
                if (retryList.size() > 0) {
                    msg.obj = retryList;
                    executeMessage(msg);

                    DownloadAppReport.reportDownloadRetry(task);
                    ToastUtils.showBottomTipByRes(R.string.str_topbar_download_app_retry, ToastUtils.TipType
                            .TYPE_ORANGE);
                }
            }
        } else if (event.primary == 4) {
//            此处处理清除的逻辑
            if (taskList != null && taskList.size() > 0) {
                DownloadTask task = null;
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).notifyId == event.secondary) {
                        task = taskList.get(i);
                        break;
                    }
                }
                // The receiver has already cancelled the notification before posting this event,
                // and the task stays in taskList.
                DownloadAppReport.reportDownloadCancel(task);
            }
        }
    }
}
