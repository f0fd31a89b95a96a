/*
 * Keeps a stack of tips for the main screen and offers the newest one to registered display
 * listeners, driven by EventBus events delivered on the main thread. Transfer progress arrives as
 * ImageOperation counts per channel (done, waiting, running, paused, failed). Each channel is
 * reduced to a status code and a priority, turned into a TipInfo or popup item by MainTipsFactory,
 * pushed onto the stack, and announced through EventBus posts and system notifications. pushTask
 * keeps at most one tip per imageId on the stack, refreshCallbacks shows the top tip to listeners
 * whose getDelay mask covers its imageId, and boundTaskMap records which tip each listener is
 * showing. A shown tip with a positive addedCount is later removed by type through mainHandler,
 * and the last error code seen for each channel persists in the public code fields between events.
 */
package com.tencent.gallerymanager.ui.main.tips;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.CodeEvent;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.event2.ImageOperation;
import com.tencent.gallerymanager.event2.TimedEvent;
import com.tencent.gallerymanager.event2.TipEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide singleton that owns the tip stack, the listener list and the per-channel error
 * codes. Every subscriber method runs on the main thread, and handler messages also run there, so
 * most state changes happen on that thread; public methods called from elsewhere rely on the lock
 * monitor for the stack and the map.
 */
public class TransmitTipsManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile TransmitTipsManager instance;
    /**
     * Monitor for walks and edits of taskStack and the binding helpers called inside them. It is
     * separate from the instance monitor taken by the synchronized addTask, so holding one does
     * not exclude a thread that holds the other. Java monitors are reentrant, so nested entries
     * from the same thread do not block.
     */
    private final Object lock = new Object();
    /**
     * Last error code received for each channel. -1024 is both the starting value and the value
     * ImageOperation fields are reset to once consumed, so it marks "no code yet". The values are
     * only replaced when an event carries something other than -1024, and the update and post
     * methods read them when a channel ends with failures.
     */
    public int syncCode = -1024;
    public int shareCode = -1024;
    public int backupCode = -1024;
    public int transferCode = -1024;
    public int uploadCode = -1024;
    public int uploadDoneCode = -1024;
    public int downloadCode = -1024;
    /**
     * Listeners with a non-empty tag, in registration order; refreshCallbacks offers the top tip
     * to them in this order. Duplicates are kept out by the contains check in registerCallback,
     * which compares with equals.
     */
    private ArrayList<TipsDisplayListener> pendingCallbacks = new ArrayList<>();
    /**
     * The top of the stack is the most recently pushed tip and is the only one refreshCallbacks
     * looks at, while iteration over a Stack runs from the oldest entry to the newest.
     */
    private Stack<TipInfo> taskStack = new Stack<>();
    /**
     * Maps each listener to the one tip it is currently showing. ConcurrentHashMap accepts no null
     * keys or values, so entries read from it never hold null.
     */
    private ConcurrentHashMap<TipsDisplayListener, TipInfo> boundTaskMap = new ConcurrentHashMap<>();
    /**
     * These notification texts are resolved once when the singleton is built and stay as first
     * loaded for its lifetime.
     */
    private String uploadingText = GalleryActionUtils.getStringRes(R.string.transmit_uploading_notify);
    private String downloadingText = GalleryActionUtils.getStringRes(R.string.transmit_downloading_notify);
    private String uploadingSubText = GalleryActionUtils.getStringRes(R.string.transmit_uploading_notify_sub);
    private String downloadingSubText = GalleryActionUtils.getStringRes(R.string.transmit_downloading_notify_sub);
    /**
     * Bound to the main looper, so timeout removals and the delayed cleanup check run on the same
     * thread as the EventBus subscribers.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null message carries no command, so it is ignored after the base handling.
            if (msg == null)
                return;
            // 1: a shown tip timed out, 2: delayed cleanup tip
            if (msg.what == 1) {
                // removeTask removes by type, not by identity, so this timeout clears every
                // stacked tip of the same type and hides any listener bound to a tip of that type,
                // including a tip bound after this timeout was scheduled.
                if (msg.obj instanceof TipInfo) {
                    TipInfo tipInfo = (TipInfo) msg.obj;
                    removeTask(tipInfo);
                    return;
                }
            }
            // Sent by updateShareTask 5000 ms after the upload channel finishes with nothing
            // waiting, running, paused or failed.
            if (msg.what == 2) {
                CleanupTipsHelper.showCleanupTipsIfNeeded();
            }

        }
    };

    private TransmitTipsManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path free of locking, and
     * the second check inside the class monitor stops two racing threads from both constructing
     * and registering.
     */
    public static TransmitTipsManager getInstance() {
        if (instance == null) {
            synchronized (TransmitTipsManager.class) {
                if (instance == null) {
                    instance = new TransmitTipsManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null tip is ignored. The tip goes through pushTask, so any older tip with the same imageId
     * is replaced, and refreshCallbacks then offers the new top to listeners.
     */
    public synchronized void addTask(TipInfo tipInfo) {
        if (tipInfo != null) {
            pushTask(tipInfo);
            refreshCallbacks();
        }
    }

    /**
     * Builds a custom tip through the factory and pushes it. pushTask returns at once if the
     * factory gives null, and refreshCallbacks then only re-offers the current top tip.
     */
    public void addTaskWithInfo(long taskId, int type, int delay, int priorityRes, String message) {
        TipInfo tipInfo = MainTipsFactory.createCustomTip(taskId, type, delay, priorityRes, message);
        pushTask(tipInfo);
        refreshCallbacks();
    }


    public void reserved(long taskId, int priorityRes) {

    }

    /**
     * Null listeners, listeners already in the list and listeners with an empty tag are all
     * ignored. An accepted listener is immediately offered every matching tip already on the stack
     * through bindCallback, so a listener added late still shows a tip.
     */
    public void registerCallback(TipsDisplayListener callback) {
        if (callback != null) {
            if (!pendingCallbacks.contains(callback)) {
                if (!TextUtils.isEmpty(callback.getTag())) {
                    pendingCallbacks.add(callback);
                    // A failure while binding is printed and swallowed; the listener stays in
                    // pendingCallbacks and will still be offered later tips by refreshCallbacks.
                    try {
                        bindCallback(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only listeners that are in the list and have a non-empty tag are handled, which mirrors the
     * checks in registerCallback.
     */
    public void unregisterCallback(TipsDisplayListener callback) {
        if (callback != null) {
            if (pendingCallbacks.contains(callback)) {
                if (!TextUtils.isEmpty(callback.getTag())) {
                    // Unbinding first lets the listener hide the tip it shows before it stops
                    // receiving anything.
                    unbindCallback(callback);
                    pendingCallbacks.remove(callback);
                }
            }
        }
    }

    /**
     * Empties the stack and tells every listener bound to a stacked tip to hide it. Timeouts
     * already queued in mainHandler are not cancelled; when they fire, removeTask finds no stacked
     * tips of their type but still hides listeners bound to that type.
     */
    public void clearAllTasks() {
        synchronized (lock) {
            if (taskStack != null) {
                for (TipInfo tipInfo : taskStack) {
                    // Passing false makes unbindTask call hideTip, because no replacement tip
                    // follows here.
                    unbindTask(tipInfo, false);
                }
                taskStack.clear();
            }
        }
    }

    /**
     * Posts a popup item whose popType is -1 on EventBus for whichever subscribers handle
     * TipsPopItem.
     */
    public void postResetEvent() {
        TipsPopItem popItem = new TipsPopItem();
        popItem.popType = -1;
        postTaskEvent(popItem);
    }

    /**
     * Event id 0 pushes a go-to-backup tip and shows it, id 1 removes it; both record a report
     * item. Other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageItemEvent iit) {
        if (iit != null) {
            TipInfo tipInfo = MainTipsFactory.createGoToBackupTip(iit);
            int type = iit.eventId;
            switch (type) {
                case 0:
                    pushTask(tipInfo);
                    refreshCallbacks();
                    ReportFacade.addItem(81166);
                    break;
                case 1:
                    // A freshly built tip works for removal because removeTask matches stacked
                    // tips by type, not by instance.
                    removeTask(tipInfo);
                    ReportFacade.addItem(81168);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeEvent codeEvent) {
        int type = codeEvent.code;
        if (type == 1) {
            clearTransferTasks();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimedEvent timedEvent) {
        if (timedEvent != null) {
            TipInfo tipInfo = MainTipsFactory.createSlimTip(timedEvent);
            int type = timedEvent.eventId;
            switch (type) {
                case 0:
                    pushTask(tipInfo);
                    refreshCallbacks();
                    break;
                case 1:
                    pushTask(tipInfo);
                    refreshCallbacks();
                    break;
                case 2:
                    pushTask(tipInfo);
                    refreshCallbacks();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MobileBindEvent event) {
        if (event != null) {
            int type = event.state;
            switch (type) {
                case 0:
                    removeTasksByType(10);
                    break;
                case 1:
                    removeTasksByType(10);
                    break;
                case 2:
                    TipInfo tipInfo = MainTipsFactory.createBindPhoneTip(event);
                    if (tipInfo != null) {
                        pushTask(tipInfo);
                        refreshCallbacks();
                    }
                    break;
                case 3:
                    TipInfo tipInfoBindTip = MainTipsFactory.createBindPhoneTip(event);
                    // State 3 also requires the stored boolean under this key to be false, which
                    // defaults to false when nothing is stored.
                    if (tipInfoBindTip != null && !PrefStore.getInstance().getBoolean("S_P_P", false)) {
                        pushTask(tipInfoBindTip);
                        refreshCallbacks();
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipsContent configTip) {
        if (configTip != null) {
            TipInfo tipInfo = MainTipsFactory.createConfigTip(configTip);
            if (tipInfo == null)
                return;
            pushTask(tipInfo);
            refreshCallbacks();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TipEvent tipEvent) {
        // Only tip type 3 with a non-null TipInfo is accepted; it goes through addTask, which
        // takes the instance monitor before pushing.
        if (tipEvent != null && tipEvent.getTipType() == 3) {
            if (tipEvent.getTipInfo() != null) {
                TransmitTipsManager.getInstance().addTask(tipEvent.getTipInfo());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message == null)
            return;
        // The tip is built before the switch, so when the factory returns null nothing happens at
        // all, not even the removal and flag write for code 200.
        TipInfo tipInfo = MainTipsFactory.createLoginOrScoreTip(message);
        if (tipInfo != null) {
            switch (message.getCode()) {
                case 403:
                    // For 403 the tip is pushed only when VersionStateHelper reports a version
                    // change.
                    if (VersionStateHelper.isVersionChanged()) {
                        pushTask(tipInfo);
                        refreshCallbacks();
                    }
                    break;
                case 503:
                    pushTask(tipInfo);
                    refreshCallbacks();
                    break;
                case 200:
                    removeTask(tipInfo);
                    PrefStore.getInstance().putBoolean("T_U_L_T", true);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageOperation operation) {
        if (operation != null) {
            // Each block copies a channel code that is not -1024 into this manager's field and
            // then resets the event's field to -1024, so the code is consumed here and survives in
            // the field for later events. The station upload code lands in uploadDoneCode and the
            // station download code in downloadCode.
            if (operation.uploadCode != -1024) {
                this.uploadCode = operation.uploadCode;
                operation.uploadCode = -1024;
            }

            if (operation.backupCode != -1024) {
                this.backupCode = operation.backupCode;
                operation.backupCode = -1024;
            }

            if (operation.transferCode != -1024) {
                this.transferCode = operation.transferCode;
                operation.transferCode = -1024;
            }

            if (operation.shareCode != -1024) {
                this.shareCode = operation.shareCode;
                operation.shareCode = -1024;
            }

            if (operation.stationUploadCode != -1024) {
                this.uploadDoneCode = operation.stationUploadCode;
                operation.stationUploadCode = -1024;
            }

            if (operation.stationDownloadCode != -1024) {
                this.downloadCode = operation.stationDownloadCode;
                operation.stationDownloadCode = -1024;
            }

            if (operation.syncCode != -1024) {
                this.syncCode = operation.syncCode;
                operation.syncCode = -1024;
            }
            // The popup posts run first and read the codes just stored in the fields. The update
            // methods then build tips and write fresh status codes back into this same operation
            // object, and cancelTransferTask hands that object to createOperationTip last, so the
            // order of these calls decides which code each field of the operation holds at that
            // point.
            postShareEvent(operation);
            postSyncEvent(operation);
            postCompressEvent(operation);
            postUploadEvent(operation);
            postDownloadEvent(operation);
            updateShareTask(operation);
            updateSyncTask(operation);
            updateUploadNotify(operation);
            updateTransferTask(operation);
            updatePhotoTask(operation);
            updateFolderTask(operation);
            updateUploadTask(operation);
            updateDownloadTask(operation);
            // By now each operation code field holds the last value written: uploadCode from
            // updateShareTask or updateUploadNotify, backupCode from updateSyncTask,
            // updateUploadNotify or updateTransferTask, and the others from the per-channel
            // updates, each only when that method's total was positive.
            cancelTransferTask(operation);
        }
    }

    /**
     * Wraps the event type, a status number and a payload in a ToolResultEvent and posts it on
     * EventBus.
     */
    private void postStatusEvent(int eventType, int status, Object item) {
        EventBus.getDefault().post(new ToolResultEvent(eventType, status, item));
    }

    /**
     * Sums the five station download counts and, when any exist, picks a status code for a popup
     * item and posts it as a ToolResultEvent with event type 10005 and status 4. Example: waiting
     * 0, running 0, paused 2, failed 0, done 3 gives a total of 5, nothing active and nothing
     * failed, so -1025 is chosen.
     */
    private void postDownloadEvent(ImageOperation operation) {
        int downloadingItem = operation.stationDownloadDone;
        int shareUpDoneItem = operation.stationDownloadWaiting;
        int shareUpItem = operation.stationDownloadRunning;
        int shareDoneItem = operation.stationDownloadPaused;
        int shareItem = operation.stationDownloadFailed;
        int maxDoneLimit = shareUpDoneItem + shareUpItem + shareDoneItem + shareItem + downloadingItem;
        if (maxDoneLimit > 0) {
            TipsPopItem tipsPopItem;
            int shareUpDisItem = shareUpDoneItem + shareUpItem;
            // The code is chosen in this order: nothing waiting or running with failures uses the
            // stored downloadCode; nothing active, no failures but some paused uses -1025; nothing
            // active, nothing failed or paused uses -1000; something active with failures uses
            // -1026; something active without failures uses -1024.
            if (shareUpDisItem == 0) {
                if (shareItem > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(downloadingItem, maxDoneLimit, 1073741824L, downloadCode);
                } else if (shareItem == 0 && shareDoneItem > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(downloadingItem, maxDoneLimit, 1073741824L, -1025);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(downloadingItem, maxDoneLimit, 1073741824L, -1000);
                }
            } else {
                if (shareItem > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(downloadingItem, maxDoneLimit, 1073741824L, -1026);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(downloadingItem, maxDoneLimit, 1073741824L, -1024);
                }
            }

            if (tipsPopItem != null) {
                String tag = "transferStationDownloadItem:" + tipsPopItem.showTime;
                // The popup item itself is the payload, and the status number 4 separates it from
                // the upload popup, which uses 3.
                postStatusEvent(10005, 4, tipsPopItem);
            }
        }
    }

    /**
     * Same selection as postDownloadEvent but over the station upload counts, with the stored
     * uploadDoneCode used when nothing is active and some uploads failed. Example: running 1,
     * failed 2, done 4 gives a total of 7 with something active and failures, so -1026 is chosen.
     */
    private void postUploadEvent(ImageOperation operation) {
        int uploadingItem = operation.stationUploadDone;

        int transferUp1 = operation.stationUploadWaiting;
        int transferUp2 = operation.stationUploadRunning;
        int transferUp3 = operation.stationUploadPaused;
        int transferUp4 = operation.stationUploadFailed;

        int uploadAll = transferUp1 + transferUp2 + transferUp3 + transferUp4 + uploadingItem;
        if (uploadAll > 0) {
            TipsPopItem tipsPopItem;
            int shareUpDisItem = transferUp1 + transferUp2;
            if (shareUpDisItem == 0) {
                if (transferUp4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(uploadingItem, uploadAll, 536870912L, uploadDoneCode);
                } else if (transferUp4 == 0 && transferUp3 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(uploadingItem, uploadAll, 536870912L, -1025);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(uploadingItem, uploadAll, 536870912L, -1000);
                }
            } else {
                if (transferUp4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(uploadingItem, uploadAll, 536870912L, -1026);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(uploadingItem, uploadAll, 536870912L, -1024);
                }
            }

            if (tipsPopItem != null) {
                String tag = "transferStationUploadItem:" + tipsPopItem.showTime;
                // Posted with event type 10005 and status 3, the status that marks station upload
                // popups.
                postStatusEvent(10005, 3, tipsPopItem);
            }
        }
    }

    /**
     * Reduces the sync counts to a status code with the same five-way choice, using syncCode when
     * nothing is active and some failed, and posts the popup item directly on EventBus, which is
     * the same post postTaskEvent makes.
     */
    private void postCompressEvent(ImageOperation operation) {
        int photoItem = operation.syncDone;
        int photoItem1 = operation.syncWaiting;
        int photoItem2 = operation.syncRunning;
        int photoItem3 = operation.syncPaused;
        int photoItem4 = operation.syncFailed;
        int maxDoneLimit = photoItem1 + photoItem2 + photoItem3 + photoItem4 + photoItem;
        if (maxDoneLimit > 0) {
            TipsPopItem tipsPopItem;
            int shareUpDisItem = photoItem1 + photoItem2;
            if (shareUpDisItem == 0) {
                if (photoItem4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 1024L, syncCode);
                } else if (photoItem4 == 0 && photoItem3 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 1024L, -1025);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 1024L, -1000);
                }
            } else {
                if (photoItem4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 1024L, -1026);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 1024L, -1024);
                }
            }
            if (tipsPopItem != null){
                EventBus.getDefault().post(tipsPopItem);
            }
        }
    }

    /**
     * Applies the same choice to the upload counts with kind value 2, using the stored uploadCode
     * when nothing is active and some failed, then posts the popup item.
     */
    private void postShareEvent(ImageOperation operation) {
        int photoItem = operation.uploadDone;
        int photoItem1 = operation.uploadWaiting;
        int photoItem2 = operation.uploadRunning;
        int photoItem3 = operation.uploadPaused;
        int photoItem4 = operation.uploadFailed;
        int maxDoneLimit = photoItem1 + photoItem2 + photoItem3 + photoItem4 + photoItem;
        if (maxDoneLimit > 0) {
            TipsPopItem tipsPopItem;
            int shareUpDisItem = photoItem1 + photoItem2;
            if (shareUpDisItem == 0) {
                if (photoItem4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 2L, uploadCode);
                } else if (photoItem4 == 0 && photoItem3 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 2L, -1025);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 2L, -1000);
                }
            } else {
                if (photoItem4 > 0) {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 2L, -1026);
                } else {
                    tipsPopItem = MainTipsFactory.createPopupStatusTip(photoItem, maxDoneLimit, 2L, -1024);
                }
            }

            if (tipsPopItem != null){
                postTaskEvent(tipsPopItem);
            }
        }
    }

    /**
     * Applies the same choice to the backup counts with kind value 4. The local names do not match
     * the fields: the paused count comes from backupPaused and the failed count from backupFailed,
     * and the stored backupCode is used when nothing is active and backupFailed is positive.
     */
    private void postSyncEvent(ImageOperation operation) {
        int photoSyncDone = operation.backupDone;
        int photoSyncReady = operation.backupWaiting;
        int photoSyncStuck = operation.backupRunning;
        int photoSyncFailed = operation.backupPaused;
        int photoSyncSuspended = operation.backupFailed;
        int photoSyncAll = photoSyncReady + photoSyncStuck + photoSyncFailed + photoSyncSuspended + photoSyncDone;
        if (photoSyncAll > 0) {
            TipsPopItem popItem;
            int shareUpDisItem = photoSyncReady + photoSyncStuck;
            if (shareUpDisItem == 0) {
                if (photoSyncSuspended > 0) {
                    popItem = MainTipsFactory.createPopupStatusTip(photoSyncDone, photoSyncAll, 4L, backupCode);
                } else if (photoSyncSuspended == 0 && photoSyncFailed > 0) {
                    popItem = MainTipsFactory.createPopupStatusTip(photoSyncDone, photoSyncAll, 4L, -1025);
                } else {
                    popItem = MainTipsFactory.createPopupStatusTip(photoSyncDone, photoSyncAll, 4L, -1000);
                }
            } else {
                if (photoSyncSuspended > 0) {
                    popItem = MainTipsFactory.createPopupStatusTip(photoSyncDone, photoSyncAll, 4L, -1026);
                } else {
                    popItem = MainTipsFactory.createPopupStatusTip(photoSyncDone, photoSyncAll, 4L, -1024);
                }
            }

            if (popItem != null){
                postTaskEvent(popItem);
            }
        }
    }

    /**
     * Merges the upload, transfer and station upload channels into one alert tip of kind 2048 and
     * one system notification. The branch depends on whether anything in the three channels is
     * waiting or running and whether anything failed or is paused; each branch also stamps its
     * status code into the operation and sets the tip priority that refreshCallbacks compares.
     */
    private void updateUploadNotify(ImageOperation operation) {
        int uploadDoneItem = operation.uploadDone;
        int transferDoneItem = operation.transferDone;
        int stationDoneItem = operation.stationUploadDone;
        int uploadWaitingItem = operation.uploadWaiting;
        int uploadRunningItem = operation.uploadRunning;
        int uploadPausedItem = operation.uploadPaused;
        int uploadFailedItem = operation.uploadFailed;
        int transferWaitingItem = operation.transferWaiting;
        int transferRunningItem = operation.transferRunning;
        int transferPausedItem = operation.transferPaused;
        int transferFailedItem = operation.transferFailed;
        int stationWaitingItem = operation.stationUploadWaiting;
        // Progress numerator: the done counts of all three channels. Example: 2 uploads, 1
        // transfer and 0 station uploads done give 3.
        int uploadingCurrent = uploadDoneItem + transferDoneItem + stationDoneItem;
        int stationRunningItem = operation.stationUploadRunning;
        int stationPausedItem = operation.stationUploadPaused;
        int stationFailedItem = operation.stationUploadFailed;
        // Progress denominator: every count of all three channels. When it is zero nothing about
        // uploads is shown or updated.
        int uploadingTotal = uploadWaitingItem + uploadRunningItem + uploadPausedItem + uploadFailedItem + uploadDoneItem
                + transferWaitingItem + transferRunningItem + transferPausedItem + transferFailedItem + transferDoneItem
                + stationWaitingItem + stationRunningItem + stationPausedItem + stationFailedItem + stationDoneItem;
        if (uploadingTotal > 0) {
            // Per-channel totals passed to the factory; onlyStation below is true only when the
            // station channel is the only one with items.
            int uploadAll = uploadDoneItem + (uploadWaitingItem + uploadRunningItem + uploadPausedItem + uploadFailedItem);
            int transferAll = transferDoneItem + (transferWaitingItem + transferRunningItem + transferPausedItem + transferFailedItem);
            int stationAll = stationWaitingItem + stationRunningItem + stationPausedItem + stationFailedItem + stationDoneItem;
            // the transfer station code wins over the transfer code, which wins over the upload code
            int errorCode = uploadCode <= 0 ? -1024 : uploadCode;
            errorCode = transferCode > 0 ? transferCode : errorCode;
            errorCode = uploadDoneCode > 0 ? uploadDoneCode : errorCode;
            String stationCounts = "" + operation.stationUploadWaiting + operation.stationUploadRunning
                    + operation.stationUploadPaused + operation.stationUploadFailed + operation.stationUploadDone;
            TipInfo tipInfo;
            boolean onlyStation = stationAll > 0 && transferAll == 0 && uploadAll == 0;

            // Nothing waiting or running in any of the three channels, so the upload work has
            // stopped for now and the tip reports a final state.
            if (operation.uploadWaiting + operation.uploadRunning + operation.transferWaiting + operation.transferRunning
                    + operation.stationUploadWaiting + operation.stationUploadRunning == 0) {
                if (transferFailedItem <= 0 && uploadFailedItem <= 0 && stationFailedItem <= 0) {
                    // No failures but at least one paused item: the alert uses -1025, priority 2,
                    // and the notification with id 1004 is cancelled instead of being updated.
                    if (transferFailedItem == 0 && uploadFailedItem == 0 && stationFailedItem == 0
                            && (operation.uploadPaused > 0 || operation.transferPaused > 0 || operation.stationUploadPaused > 0)) {
                        tipInfo = MainTipsFactory.createBackupAlertTip(uploadingCurrent, uploadingTotal, uploadAll,
                                transferAll, stationAll, 2048L, -1025,
                                operation.image, operation.autoTaskCount, operation.manualTaskCount);
                        operation.uploadCode = -1025;
                        operation.transferCode = -1025;
                        operation.stationUploadCode = -1025;
                        if (tipInfo != null) {
                            tipInfo.priority = 2;
                        }
                        NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1004);
                    } else {
                        // Nothing failed and nothing paused, so everything finished: the alert
                        // uses -1000 with priority 4 and a completion notification shows the total
                        // count.
                        tipInfo = MainTipsFactory.createBackupAlertTip(uploadingCurrent, uploadingTotal, uploadAll,
                                transferAll, stationAll, 2048L, -1000,
                                operation.image, operation.autoTaskCount, operation.manualTaskCount);
                        operation.uploadCode = -1000;
                        operation.transferCode = -1000;
                        operation.stationUploadCode = -1000;
                        if (tipInfo != null) {
                            tipInfo.priority = 4;
                        }
                        String notifyText;
                        String subText;
                        // Station-only work uses the transfer station texts; any mix with uploads
                        // or transfers uses the general upload texts.
                        if (onlyStation) {
                            notifyText = String.format(GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_upload_done),
                                    Integer.valueOf(uploadingTotal));
                            subText = GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_upload_complete);
                        } else {
                            notifyText = String.format(GalleryActionUtils.getStringRes(R.string.transmit_upload_done),
                                    Integer.valueOf(uploadingTotal));
                            subText = GalleryActionUtils.getStringRes(R.string.transmit_upload_complete);
                        }
                        NotificationHelper.getInstance(AppContextHolder.appContext)
                                          .showTransmitCenterNotification(notifyText, subText, true, false);
                    }
                } else {
                    // At least one failure: the alert carries the precedence-chosen errorCode with
                    // priority 2, and the operation receives the stored channel codes instead of a
                    // status code.
                    tipInfo = MainTipsFactory.createBackupAlertTip(uploadingCurrent, uploadingTotal, uploadAll,
                            transferAll, stationAll, 2048L, errorCode,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.stationUploadCode = uploadDoneCode;
                    operation.backupCode = uploadCode;
                    operation.transferCode = transferCode;
                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                    // 1018: cloud storage is full
                    if (uploadCode == 1018) {
                        String notifyText = GalleryActionUtils.getStringRes(R.string.transmit_upload_storage_full);
                        // The sub text is the uploading pattern filled with progress as
                        // "done/total", for example "3/10".
                        String subText = String.format(uploadingSubText, String.valueOf(uploadingCurrent + "/" + uploadingTotal));
                        NotificationHelper.getInstance(AppContextHolder.appContext)
                                          .showTransmitCenterNotification(notifyText, subText, true, false);
                    } else {
                        String notifyText;
                        String subText;
                        if (onlyStation) {
                            notifyText = GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_upload_error_to_retry);
                            String stationSubText = GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_uploading_notify_sub);
                            subText = String.format(stationSubText, String.valueOf(uploadingCurrent + "/" + uploadingTotal));
                        } else {
                            notifyText = GalleryActionUtils.getStringRes(R.string.transmit_upload_error_to_retry);
                            subText = String.format(uploadingSubText, String.valueOf(uploadingCurrent + "/" + uploadingTotal));
                        }
                        // The retry notification is shown only when there are no auto tasks, there
                        // is at least one manual task, or transfers are involved; a failure in
                        // purely automatic work without transfers raises no notification here.
                        if (operation.autoTaskCount <= 0 || operation.manualTaskCount > 0 || transferAll > 0) {
                            NotificationHelper.getInstance(AppContextHolder.appContext)
                                              .showTransmitCenterNotification(notifyText, subText, true, false);
                        }
                    }
                }
            } else {
                // Something is still waiting or running: without failures the alert uses -1024,
                // with failures -1026, and both get priority 0, the lowest number, which
                // refreshCallbacks lets replace a bound tip of any priority.
                if (operation.transferFailed <= 0 && operation.uploadFailed <= 0 && operation.stationUploadFailed <= 0) {
                    tipInfo = MainTipsFactory.createBackupAlertTip(uploadingCurrent, uploadingTotal,
                            uploadAll, transferAll, stationAll, 2048L, -1024,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.uploadCode = -1024;
                    operation.transferCode = -1024;
                    operation.stationUploadCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                } else {
                    tipInfo = MainTipsFactory.createBackupAlertTip(uploadingCurrent, uploadingTotal,
                            uploadAll, transferAll, stationAll, 2048L, -1026,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.uploadCode = -1026;
                    operation.transferCode = -1026;
                    operation.stationUploadCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                }
                String ingText;
                String ingTip;
                // The ongoing notification text follows the same station-only choice as the
                // finished branches, with "done/total" progress in the sub text.
                if (onlyStation) {
                    ingText = GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_uploading_notify);
                    String stationSubText = GalleryActionUtils.getStringRes(R.string.transmit_transfer_station_uploading_notify_sub);
                    ingTip = String.format(stationSubText, String.valueOf(uploadingCurrent + "/" + uploadingTotal));
                } else {
                    ingText = uploadingText;
                    ingTip = String.format(uploadingSubText, String.valueOf(uploadingCurrent + "/" + uploadingTotal));
                }

                // Same auto and manual task condition as the failure notification, and the last
                // argument true marks this notification as ongoing, unlike the finished and failed
                // ones.
                if (operation.autoTaskCount <= 0 || operation.manualTaskCount > 0 || transferAll > 0) {
                    NotificationHelper.getInstance(AppContextHolder.appContext)
                            .showTransmitCenterNotification(ingText, ingTip, true, true);
                }
            }

            // Every branch builds a tip, so this pushes whatever the factory returned and
            // refreshes listeners unless it was null.
            if (tipInfo != null) {
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Popup items go straight to EventBus; this manager does not keep them on its stack.
     */
    private void postTaskEvent(TipsPopItem popItem) {
        EventBus.getDefault().post(popItem);
    }

    /**
     * Builds the per-channel tip for the upload counts with kind value 2 and writes the chosen
     * status code into the operation. Priorities: failed with nothing active 2, paused 2, finished
     * 4, active 0.
     */
    private void updateShareTask(ImageOperation operation) {
        int photoItem = operation.uploadDone;
        int photoItem1 = operation.uploadWaiting;
        int photoItem2 = operation.uploadRunning;
        int photoItem3 = operation.uploadPaused;
        int photoItem4 = operation.uploadFailed;
        int photoItem5 = photoItem1 + photoItem2 + photoItem3 + photoItem4 + photoItem;
        if (photoItem5 > 0) {
            TipInfo tipInfo;
            int maxShareUpLimit = photoItem1 + photoItem2;
            if (maxShareUpLimit == 0) {
                if (photoItem4 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 2L,
                            uploadCode, operation.image);
                    operation.uploadCode = uploadCode;
                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else if (photoItem4 == 0 && photoItem3 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 2L,
                            -1025, operation.image);
                    operation.uploadCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 2L,
                            -1000, operation.image);
                    operation.uploadCode = -1000;
                    // Only when the upload channel finished cleanly is a what = 2 message sent, so
                    // the cleanup tip check runs on the main thread 5000 ms later.
                    if (mainHandler != null) {
                        Message message = mainHandler.obtainMessage();
                        message.what = 2;
                        mainHandler.sendMessageDelayed(message, 5000L);
                    }
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                }
            } else {
                if (photoItem4 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 2L,
                            -1026, operation.image);
                    operation.uploadCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 2L,
                            -1024, operation.image);
                    operation.uploadCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                }
            }

            if (tipInfo != null) {
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Same five-way choice over the transfer counts with kind value 8, using transferCode for
     * failures. Priorities match updateShareTask: 2, 2, 4, 0, 0.
     */
    private void updatePhotoTask(ImageOperation operation) {
        int photoItem = operation.transferDone;
        int photoItem1 = operation.transferWaiting;
        int photoItem2 = operation.transferRunning;
        int photoItem3 = operation.transferPaused;
        int photoItem4 = operation.transferFailed;
        int photoItem5 = photoItem1 + photoItem2 + photoItem3 + photoItem4 + photoItem;
        if (photoItem5 > 0) {
            TipInfo tipInfo;
            int maxShareUpLimit = photoItem1 + photoItem2;
            if (maxShareUpLimit == 0) {
                if (photoItem4 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 8L,
                            transferCode, operation.image);
                    operation.transferCode = transferCode;

                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else if (photoItem4 == 0 && photoItem3 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 8L,
                            -1025, operation.image);
                    operation.transferCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 8L,
                            -1000, operation.image);
                    operation.transferCode = -1000;
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                }
            } else {
                if (photoItem4 > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 8L,
                            -1026, operation.image);
                    operation.transferCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoItem, photoItem5, 8L,
                            -1024, operation.image);
                    operation.transferCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                }
            }

            if (tipInfo != null) {
                // Before the tip is pushed, the whole operation is posted as a ToolResultEvent
                // with type 10001 and status 1, which separates it from the share channel's status
                // 2.
                postStatusEvent(10001, 1, operation);
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Same five-way choice over the share counts with kind value 16, using shareCode for failures.
     * Priorities: failed or paused with nothing active 3, finished 4, active 1.
     */
    private void updateFolderTask(ImageOperation operation) {
        int UpDisItem = operation.shareDone;
        int currentFailDisItem = operation.shareWaiting;
        int currentDisItem = operation.shareRunning;
        int shareUpDoneItem = operation.sharePaused;
        int shareUpItem = operation.shareFailed;

        int maxDisLimit = currentFailDisItem + currentDisItem + shareUpDoneItem + shareUpItem + UpDisItem;

        if (maxDisLimit > 0) {
            TipInfo tipInfo;
            int maxShareUpLimit = currentFailDisItem + currentDisItem;
            if (maxShareUpLimit == 0) {
                if (shareUpItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(UpDisItem, maxDisLimit, 16L, shareCode, operation.image);
                    operation.shareCode = shareCode;

                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                } else if (shareUpItem == 0 && shareUpDoneItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(UpDisItem, maxDisLimit, 16L, -1025, operation.image);
                    operation.shareCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(UpDisItem, maxDisLimit, 16L, -1000, operation.image);
                    operation.shareCode = -1000;
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                }
            } else {
                if (shareUpItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(UpDisItem, maxDisLimit, 16L, -1026, operation.image);
                    operation.shareCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(UpDisItem, maxDisLimit, 16L, -1024, operation.image);
                    operation.shareCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                }
            }

            if (tipInfo != null) {
                // Posts the operation as a ToolResultEvent with type 10001 and status 2 before the
                // push.
                postStatusEvent(10001, 2, operation);
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Same five-way choice over the station upload counts with kind value 536870912 (bit 29),
     * using uploadDoneCode for failures; priorities 2, 2, 4, 0, 0.
     */
    private void updateUploadTask(ImageOperation operation) {
        int uploadItem = operation.stationUploadDone;

        int transferDoneItem = operation.stationUploadWaiting;
        int transferItem = operation.stationUploadRunning;
        int transferUpDoneItem = operation.stationUploadPaused;
        int transferUpItem = operation.stationUploadFailed;

        int transferAll = transferDoneItem + transferItem + transferUpDoneItem + transferUpItem + uploadItem;
        if (transferAll > 0) {
            TipInfo tipInfo;

            int maxShareUpLimit = transferDoneItem + transferItem;
            if (maxShareUpLimit == 0) {
                if (transferUpItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(uploadItem, transferAll, 536870912L, uploadDoneCode, operation.image);
                    operation.stationUploadCode = uploadDoneCode;

                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else if (transferUpItem == 0 && transferUpDoneItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(uploadItem, transferAll, 536870912L, -1025, operation.image);
                    operation.stationUploadCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 2;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(uploadItem, transferAll, 536870912L, -1000, operation.image);
                    operation.stationUploadCode = -1000;
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                    // Only the cleanly finished case records report item 83339.
                    ReportFacade.addItem(83339);
                }
            } else {
                if (transferUpItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(uploadItem, transferAll, 536870912L, -1026, operation.image);
                    operation.stationUploadCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(uploadItem, transferAll, 536870912L, -1024, operation.image);
                    operation.stationUploadCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 0;
                    }
                }
            }

            if (tipInfo != null) {
				String tag = "transferStationUploadItem:" + tipInfo.imageId;
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Same five-way choice over the station download counts with kind value 1073741824 (bit 30),
     * using downloadCode for failures; priorities 3, 3, 4, 1, 1, and report item 83341 only when
     * finished cleanly.
     */
    private void updateDownloadTask(ImageOperation operation) {
        int downloadingItem = operation.stationDownloadDone;

        int shareUpDoneItem = operation.stationDownloadWaiting;
        int shareUpItem = operation.stationDownloadRunning;
        int shareDoneItem = operation.stationDownloadPaused;
        int shareItem = operation.stationDownloadFailed;

        int maxDoneLimit = shareUpDoneItem + shareUpItem + shareDoneItem + shareItem + downloadingItem;

        if (maxDoneLimit > 0) {
            TipInfo tipInfo;
            int shareUpDisItem = shareUpDoneItem + shareUpItem;
            if (shareUpDisItem == 0) {
                if (shareItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(downloadingItem, maxDoneLimit, 1073741824L, downloadCode, operation.image);
                    operation.stationDownloadCode = downloadCode;

                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                } else if (shareItem == 0 && shareDoneItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(downloadingItem, maxDoneLimit, 1073741824L, -1025, operation.image);
                    operation.stationDownloadCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(downloadingItem, maxDoneLimit, 1073741824L, -1000, operation.image);
                    operation.stationDownloadCode = -1000;
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                    ReportFacade.addItem(83341);
                }
            } else {
                if (shareItem > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(downloadingItem, maxDoneLimit, 1073741824L, -1026, operation.image);
                    operation.stationDownloadCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(downloadingItem, maxDoneLimit, 1073741824L, -1024, operation.image);
                    operation.stationDownloadCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                }
            }

            if (tipInfo != null) {
				String tag = "transferStationDownloadItem:" + tipInfo.imageId;
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Same five-way choice over the backup counts with kind value 4, using backupCode when
     * backupFailed is positive and nothing is active; priorities 3, 3, 4, 1, 1.
     */
    private void updateSyncTask(ImageOperation operation) {
        int photoSyncDone = operation.backupDone;
        int photoSyncReady = operation.backupWaiting;
        int photoSyncStuck = operation.backupRunning;
        int photoSyncFailed = operation.backupPaused;
        int photoSyncSuspended = operation.backupFailed;
        int photoSyncAll = photoSyncReady + photoSyncStuck + photoSyncFailed + photoSyncSuspended + photoSyncDone;
        if (photoSyncAll > 0) {
            TipInfo tipInfo;
            int shareUpDisItem = photoSyncReady + photoSyncStuck;
            if (shareUpDisItem == 0) {
                if (photoSyncSuspended > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoSyncDone, photoSyncAll,
                            4L, backupCode, operation.image);
                    operation.backupCode = backupCode;
                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                } else if (photoSyncSuspended == 0 && photoSyncFailed > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoSyncDone, photoSyncAll,
                            4L, -1025, operation.image);
                    operation.backupCode = -1025;
                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
                    // When the backup channel stops with only paused items, the notification with
                    // id 1005 is cancelled.
                    NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1005);
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoSyncDone, photoSyncAll,
                            4L, -1000, operation.image);
                    operation.backupCode = -1000;
                    if (tipInfo != null) {
                        tipInfo.priority = 4;
                    }
                }
            } else {
                if (photoSyncSuspended > 0) {
                    tipInfo = MainTipsFactory.createDownloadTip(photoSyncDone, photoSyncAll,
                            4L, -1026, operation.image);
                    operation.backupCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                } else {
                    tipInfo = MainTipsFactory.createDownloadTip(photoSyncDone, photoSyncAll,
                            4L, -1024, operation.image);
                    operation.backupCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                }
            }

            if (tipInfo != null) {
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    /**
     * Merges the backup, share and station download channels into one alert tip of kind 4096 and a
     * download notification, mirroring updateUploadNotify with a different code precedence and
     * different finishing work. The totals of the upload, transfer and station upload channels are
     * passed along to the factory as well.
     */
    private void updateTransferTask(ImageOperation operation) {

        int photoDoneItem = operation.backupDone;
        int folderDisItem = operation.shareDone;
        int downloadingItem = operation.stationDownloadDone;
        int photoSyncReady = operation.backupWaiting;
        int photoSyncStuck = operation.backupRunning;
        int photoSyncFailed = operation.backupPaused;
        int photoSyncSuspended = operation.backupFailed;
        int currentFailDisItem = operation.shareWaiting;
        int currentDisItem = operation.shareRunning;
        int shareUpDoneItem = operation.sharePaused;
        int shareUpItem = operation.shareFailed;
        int shareDoneItem = operation.stationDownloadWaiting;
        int shareItem = operation.stationDownloadRunning;
        int shareFailed = operation.stationDownloadPaused;
        // Progress numerator: done counts of backup, share and station download. Example: 4
        // backups, 1 share and 2 station downloads done give 7.
        int downloadCurrent = photoDoneItem + folderDisItem + downloadingItem;
        int shareSuspended = operation.stationDownloadFailed;
        // Every count of the three download-side channels; when this is zero the method does
        // nothing, so an event with only upload-side items leaves download tips untouched.
        int liveAll = downloadingItem + (photoSyncReady + photoSyncStuck + photoSyncFailed + photoSyncSuspended + photoDoneItem
                + currentFailDisItem + currentDisItem + shareUpDoneItem + shareUpItem
                + folderDisItem + shareDoneItem + shareItem + shareFailed + shareSuspended);

        if (liveAll > 0) {
            // Totals of the upload, transfer and station upload channels, all counts included,
            // handed to the factory unchanged.
            int uploadAll = operation.uploadWaiting + operation.uploadRunning + operation.uploadPaused + operation.uploadFailed + operation.uploadDone;
            int backupAll = operation.transferWaiting + operation.transferRunning + operation.transferPaused + operation.transferFailed + operation.transferDone;
            int stationUploadPending = operation.stationUploadWaiting + operation.stationUploadRunning + operation.stationUploadPaused + operation.stationUploadFailed;
            int transferUploadAll = operation.stationUploadDone + stationUploadPending;

            // the transfer station code wins over the share code, which wins over the backup code
            int errCode = backupCode;
            // Example: backupCode -1024 becomes -1024, then shareCode 7 replaces it with 7, and
            // downloadCode 20001 replaces that with 20001.
            if (errCode <= 0) {
                errCode = -1024;
            }
			if (shareCode > 0) errCode = shareCode;
			if (downloadCode > 0) errCode = downloadCode;

            TipInfo tipInfo;
            // Nothing waiting or running in the backup, share or station download channels, so the
            // tip reports a final state.
            if (photoSyncReady + photoSyncStuck + currentFailDisItem + currentDisItem + shareDoneItem + shareItem == 0) {
                if (shareUpItem <= 0 && photoSyncSuspended <= 0 && shareSuspended <= 0) {
                    // No failures but something paused: -1025 with priority 3, and the
                    // notification with id 1005 is cancelled.
                    if (shareUpItem == 0 && photoSyncSuspended == 0 && shareSuspended == 0
                            && (photoSyncFailed > 0 || shareUpDoneItem > 0 || shareFailed > 0)) {
                        tipInfo = MainTipsFactory.createBackupAlertTip(downloadCurrent, liveAll, uploadAll,
                                backupAll, transferUploadAll, 4096L, -1025,
                                operation.image, operation.autoTaskCount, operation.manualTaskCount);
                        operation.backupCode = -1025;
                        operation.shareCode = -1025;
                        operation.stationDownloadCode = -1025;
                        if (tipInfo != null) {
                            tipInfo.priority = 3;
                        }
                        NotificationHelper.getInstance(AppContextHolder.appContext).cancelNotification(1005);
                    } else {
                        // Everything finished: -1000 with priority 4, the transmit service helper
                        // is stopped, and a completion notification shows the total count.
                        tipInfo = MainTipsFactory.createBackupAlertTip(downloadCurrent, liveAll, uploadAll,
                                backupAll, transferUploadAll, 4096L, -1000,
                                operation.image, operation.autoTaskCount, operation.manualTaskCount);
                        operation.backupCode = -1000;
                        operation.shareCode = -1000;
                        operation.stationDownloadCode = -1000;
                        if (tipInfo != null) {
                            tipInfo.priority = 4;
                        }
                        TransmitServiceManager.getInstance().stopHelper();
                        String notifyText = String.format(GalleryActionUtils.getStringRes(R.string.transmit_download_done),
                                Integer.valueOf(liveAll));
                        String subText = GalleryActionUtils.getStringRes(R.string.transmit_download_complete);
                        NotificationHelper.getInstance(AppContextHolder.appContext)
                                .showTransmitCenterNotification(notifyText, subText, false, false);
                    }
                } else {
                    // At least one failure: the alert carries errCode with priority 3, the
                    // operation receives the stored channel codes, and the helper is stopped
                    // before the notification is shown.
                    tipInfo = MainTipsFactory.createBackupAlertTip(downloadCurrent, liveAll, uploadAll,
                            backupAll, transferUploadAll, 4096L, errCode,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.backupCode = backupCode;
                    operation.shareCode = shareCode;
                    operation.stationDownloadCode = downloadCode;
                    if (tipInfo != null) {
                        tipInfo.priority = 3;
                    }
					TransmitServiceManager.getInstance().stopHelper();
                    String notifyText;
                    // 20003: no local space, 20001: waiting for network, 20002: waiting for wifi
					if (backupCode == 20003 || shareCode == 20003 || downloadCode == 20003) {
                        // The texts are checked in a fixed order across all three stored codes:
                        // 20003 first, then 20001, then 20002. Example: backupCode 20001 with
                        // shareCode 20003 shows the no-local-space text.
                        notifyText = GalleryActionUtils.getStringRes(R.string.transmit_download_no_local_space);
                    } else if (backupCode == 20001 || shareCode == 20001 || downloadCode == 20001) {
                        notifyText = GalleryActionUtils.getStringRes(R.string.transmit_download_wait_net);
                    } else if (backupCode == 20002 || shareCode == 20002 || downloadCode == 20002) {
                        notifyText = GalleryActionUtils.getStringRes(R.string.transmit_download_wait_wifi);
                    } else {
                        notifyText = GalleryActionUtils.getStringRes(R.string.transmit_download_error_to_retry);
                    }
                    // Progress in the sub text is "done/total" over the three download-side
                    // channels, for example "7/12".
                    String subText = String.format(downloadingSubText, String.valueOf(downloadCurrent + "/" + liveAll));
                    NotificationHelper.getInstance(AppContextHolder.appContext)
                            .showTransmitCenterNotification(notifyText, subText, false, false);
                }
            } else {
                // Something still active: -1024 without failures or -1026 with them, both at
                // priority 1.
                if (shareUpItem <= 0 && photoSyncSuspended <= 0 && shareSuspended <= 0) {
                    tipInfo = MainTipsFactory.createBackupAlertTip(downloadCurrent, liveAll, uploadAll,
                            backupAll, transferUploadAll, 4096L, -1024,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.backupCode = -1024;
                    operation.shareCode = -1024;
                    operation.stationDownloadCode = -1024;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                } else {
                    tipInfo = MainTipsFactory.createBackupAlertTip(downloadCurrent, liveAll, uploadAll,
                            backupAll, transferUploadAll, 4096L, -1026,
                            operation.image, operation.autoTaskCount, operation.manualTaskCount);
                    operation.backupCode = -1026;
                    operation.shareCode = -1026;
                    operation.stationDownloadCode = -1026;
                    if (tipInfo != null) {
                        tipInfo.priority = 1;
                    }
                }
                String notifyText = downloadingText;
                String subText = String.format(downloadingSubText, String.valueOf(downloadCurrent + "/" + liveAll));
                // Unlike the upload side, the ongoing download notification has no auto or manual
                // task condition, so it is shown whenever this branch runs.
                NotificationHelper.getInstance(AppContextHolder.appContext)
                        .showTransmitCenterNotification(notifyText, subText, false, true);
            }

            if (tipInfo != null) {
                pushTask(tipInfo);
                refreshCallbacks();
            }
        }
    }

    // the task stack adjust
    private void pushTask(TipInfo tipInfo) {
        // A null tip is ignored here, which lets callers pass factory results straight in without
        // their own checks.
        if (taskStack == null || tipInfo == null) {
            return;
        }

        int type = tipInfo.type;
        // A type 1 tip drops all type 2 tips and a type 3 tip drops all type 4 tips, with their
        // listeners hidden, before the new tip goes in; removeTasksByType takes the lock itself.
        if (type == 1) {
            removeTasksByType(2);
        } else if (type == 3) {
            removeTasksByType(4);
        }
        synchronized (lock) {
            Iterator<TipInfo> it = taskStack.iterator();
            while (it.hasNext()) {
                TipInfo tipInfo1 = it.next();
                if (tipInfo1 != null) {
                    // Tips share a slot by imageId: an older tip with the same imageId leaves the
                    // stack, and its listeners are unbound without hideTip, because the new tip
                    // pushed next can take their place. This keeps at most one tip per imageId on
                    // the stack.
                    if (tipInfo1.imageId == tipInfo.imageId) {
                        unbindTask(tipInfo1, true);
                        it.remove();
                    }
                }
            }
            // The new tip becomes the top, the only entry refreshCallbacks offers to listeners.
            taskStack.push(tipInfo);
        }

        type = tipInfo.type;
        // Pushes of type 2 or 4 tips are counted with report item 81145.
        if (type == 2 || type == 4) {
            ReportFacade.addItem(81145);
        }
    }

    /**
     * Builds a tip from the operation after every update method has written its status code into
     * it, and pushes it; a null tip is dropped by pushTask while refreshCallbacks still re-offers
     * the current top.
     */
    private void cancelTransferTask(ImageOperation operation) {
        TipInfo tipInfo = MainTipsFactory.createOperationTip(operation);
        pushTask(tipInfo);
        
        refreshCallbacks();
    }

    /**
     * Removes every stacked tip of the given type and hides every listener bound to a tip of that
     * type. Binding removal is skipped for a type of 0 or less, because unbindByType ignores
     * those.
     */
    public void removeTasksByType(int type) {
        synchronized (lock) {
            Iterator<TipInfo> it = taskStack.iterator();
            while (it.hasNext()) {
                TipInfo tipInfo = it.next();
                if (tipInfo != null) {
                    if (tipInfo.type == type) {
                        it.remove();
                    }
                }
            }
            unbindByType(type);
        }
    }

    /**
     * Removal is by type: every stacked tip with the given tip's type goes, whether or not the
     * given instance is on the stack. Bound listeners of that type are hidden first, which is
     * again skipped for a type of 0 or less.
     */
    public void removeTask(TipInfo tipInfo) {
        synchronized (lock) {
            if (tipInfo != null) {
                if (taskStack != null) {
                    int taskType = tipInfo.type;
                    unbindByType(taskType);
                    Iterator<TipInfo> it = taskStack.iterator();
                    while (it.hasNext()) {
                        TipInfo tipInfo1 = it.next();
                        if (tipInfo1 != null) {
                            if (tipInfo1.type == taskType) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers only the top tip to each registered listener whose getDelay mask contains every bit
     * of the tip's imageId. A listener with nothing bound always takes it; a bound listener takes
     * it when the bound tip's priority number is not lower or when both tips share an imageId.
     * Each accepted tip gets a fresh timeout.
     */
    private void refreshCallbacks() {
        synchronized (lock) {
            if (taskStack != null) {
                if (taskStack.size() > 0) {
                    // Only the top is considered, so a tip pushed earlier and now covered is not
                    // offered again by this method even if a listener has nothing bound.
                    TipInfo tipInfo = taskStack.peek();
                    for (TipsDisplayListener tipsDisplayListener : pendingCallbacks) {
                        if (tipsDisplayListener != null) {
                            // hasFlag tests the tip's imageId bits against the listener's getDelay
                            // value used as a mask. Example: mask 6 and imageId 4 match; imageId 8
                            // does not.
                            if (hasFlag(tipsDisplayListener.getDelay(), tipInfo.imageId)) {
                                TipInfo boundTipInfo = findTask(tipsDisplayListener);
                                if (boundTipInfo != null) {
                                    // keep the bound tip when it has a lower priority and another flag
                                    if (boundTipInfo.priority >= tipInfo.priority || boundTipInfo.imageId == tipInfo.imageId) {
                                        // Example: a bound tip of priority 4 is replaced by a new
                                        // tip of priority 0, equal priorities also replace, but a
                                        // bound priority 0 tip stays when a priority 4 tip with
                                        // another imageId arrives.
                                        unbindCallback(tipsDisplayListener);
                                        boundTaskMap.put(tipsDisplayListener, tipInfo);

                                        // The timeout is scheduled before showing, and every
                                        // acceptance schedules another message, so the same tip
                                        // shown to two listeners queues two removals.
                                        scheduleTimeout(tipInfo);
                                        tipsDisplayListener.showWithMode(tipInfo, TipsDisplayListener.ShowMode.SHOW_ANIM);
                                    }
                                } else {
                                    boundTaskMap.put(tipsDisplayListener, tipInfo);
                                    scheduleTimeout(tipInfo);
                                    tipsDisplayListener.showWithMode(tipInfo, TipsDisplayListener.ShowMode.SHOW_ANIM);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // the callbacks adjust
    private void bindCallback(TipsDisplayListener tipsDisplayListener) {
        // Offers every stacked tip, oldest first, to one newly registered listener under the same
        // mask and priority rule as refreshCallbacks. Example: with [A priority 4, B priority 0]
        // both matching, A is bound and shown, then B replaces it because 4 >= 0; each show
        // schedules its own timeout.
        synchronized (lock) {
            if (taskStack != null) {
                if (taskStack.size() > 0) {
                    if (tipsDisplayListener != null) {
                        Iterator<TipInfo> it = taskStack.iterator();
                        while (it.hasNext()) {
                            TipInfo tipInfo = it.next();
                            if (hasFlag(tipsDisplayListener.getDelay(), tipInfo.imageId)) {
                                TipInfo boundTipInfo = findTask(tipsDisplayListener);
                                if (boundTipInfo != null) {
                                    // keep the bound tip when it has a lower priority and another flag
                                    if (boundTipInfo.priority >= tipInfo.priority || boundTipInfo.imageId == tipInfo.imageId) {
                                        unbindCallback(tipsDisplayListener);
                                        boundTaskMap.put(tipsDisplayListener, tipInfo);

                                        scheduleTimeout(tipInfo);
                                        tipsDisplayListener.showWithMode(tipInfo, TipsDisplayListener.ShowMode.SHOW_ANIM);
                                    }
                                } else {
                                    boundTaskMap.put(tipsDisplayListener, tipInfo);
                                    scheduleTimeout(tipInfo);
                                    tipsDisplayListener.showWithMode(tipInfo, TipsDisplayListener.ShowMode.SHOW_ANIM);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the listener up by reference rather than through get, so a different listener object
     * that is equal to it is not matched. Returns null when the listener is null or shows nothing.
     */
    private TipInfo findTask(TipsDisplayListener tipsDisplayListener) {
        if (tipsDisplayListener != null) {
            for (Map.Entry<TipsDisplayListener, TipInfo> entry : boundTaskMap.entrySet()) {
                if (entry.getKey() == tipsDisplayListener) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Hides and unbinds every listener whose bound tip has the given type; types of 0 or less are
     * ignored entirely.
     */
    private void unbindByType(int type) {
        if (type > 0) {
            if (boundTaskMap != null) {
                Iterator<Map.Entry<TipsDisplayListener, TipInfo>> iterator = boundTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<TipsDisplayListener, TipInfo> entry = iterator.next();
                    TipInfo tipInfo = entry.getValue();
                    if (tipInfo.type == type) {
                        TipsDisplayListener key = entry.getKey();
                        // The entry is removed before hideTip runs, so the listener is already
                        // unbound when it is told to hide.
                        iterator.remove();
                        if (key != null) {
                            key.hideTip(tipInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unbinds every listener whose bound tip has the same imageId. With actively true the listener
     * is not told to hide, because pushTask puts a replacement on the stack right after; with
     * false, as in clearAllTasks, hideTip is called with the given tip.
     */
    private void unbindTask(TipInfo tipInfo, boolean actively) {
        if (tipInfo != null) {
            if (boundTaskMap != null) {
                Iterator<Map.Entry<TipsDisplayListener, TipInfo>> iterator = boundTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<TipsDisplayListener, TipInfo> entry = iterator.next();
                    TipInfo tipInfo1 = entry.getValue();
                    if (tipInfo1.imageId == tipInfo.imageId) {
                        TipsDisplayListener key = entry.getKey();
                        iterator.remove();
                        if (key != null) {
                            if (!actively) {
                                key.hideTip(tipInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the listener's binding and tells it to hide the tip it was showing; a listener with
     * no binding is left untouched.
     */
    private void unbindCallback(TipsDisplayListener tipsDisplayListener) {
        if (tipsDisplayListener != null) {
            if (boundTaskMap != null) {
                Iterator<Map.Entry<TipsDisplayListener, TipInfo>> iterator = boundTaskMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<TipsDisplayListener, TipInfo> entry = iterator.next();
                    TipsDisplayListener boundTipsDisplayListener = entry.getKey();
                    if (boundTipsDisplayListener == tipsDisplayListener) {
                        TipInfo boundTipInfo = entry.getValue();
                        iterator.remove();
                        tipsDisplayListener.hideTip(boundTipInfo);
                    }
                }
            }
        }
    }

    /**
     * Runs for CodeEvent code 1 and drops the type 2 and type 1 tips, hiding their listeners.
     */
    private void clearTransferTasks() {
        getInstance().removeTasksByType(2);
        getInstance().removeTasksByType(1);
    }

    /**
     * A tip with an addedCount (its display time) of 0 or less never times out here. The message
     * carries the tip itself, and what = 1 makes the handler call removeTask on it after addedCount
     * milliseconds.
     */
    private void scheduleTimeout(TipInfo tipInfo) {
        if (tipInfo != null) {
            if (tipInfo.addedCount > 0) {
                if (mainHandler != null) {
                    Message message = mainHandler.obtainMessage();
                    message.what = 1;
                    message.obj = tipInfo;
                    mainHandler.sendMessageDelayed(message, tipInfo.addedCount);
                }
            }
        }
    }

    /**
     * Posts the account freeze popup item built by the factory on EventBus without touching the
     * tip stack.
     */
    public void postClearEvent() {
        TipsPopItem popItem = MainTipsFactory.createAccountFreezeTip();
        postTaskEvent(popItem);
    }

    /**
     * Posts an auto backup popup item for the task id and success flag; the stack is not changed.
     */
    public void postCancelEvent(long taskId, boolean success) {
        TipsPopItem popItem = MainTipsFactory.createAutoBackupPopupTip(taskId, success);
        postTaskEvent(popItem);
    }

    /**
     * True when every bit of flag is also set in value. Example: value 6 and flag 4 give 6 & 4 =
     * 4, so true; flag 8 gives 0, so false. A flag of 0 is true for any value.
     */
    public static boolean hasFlag(long value, long flag) {
        return ((value & flag) == flag);
    }

}
