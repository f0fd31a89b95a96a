/*
 * Coordinates a points-and-task system through a lazily created singleton that owns a task
 * controller, a shop data loader, an account manager and a float helper, all sharing one
 * main-looper Handler. Public entry points check network and login state, then call GoldFacade or
 * one of the owned managers. Their results come back through private handlers that report metrics,
 * post ValueHolder events on EventBus and show toasts on the main thread. Task completion and
 * resign reporting do nothing until init() has left TelleLixInit.initialized true. Task lookups
 * return null or 0 until the task controller holds task data.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import app.gold.bridge.ComponentFactory;
import app.gold.listener.AddScoreLogger;
import app.gold.listener.EmptyGoldListener;
import app.gold.listener.GoldChangeLogger;
import app.gold.model.TaskDetail;
import app.gold.model.TaskInfo;
import app.gold.model.TaskPage;
import app.gold.model.UrlEntry;
import app.gold.task.GoldAccountManager;
import app.gold.task.GoldTaskController;
import app.gold.task.ShopDataLoader;
import app.gold.value.ValueHolder;
import com.tencent.gallerymanager.util.NetworkUtils;
import app.gold.GoldFacade;
import app.gold.callback.ScoreCallback;
import app.gold.model2.GoldSnapshot;
import tellelix.init.TelleLixInit;
import app.callback2.BaseListener;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;
import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.goldsystem.baopi.dialog.GoldCommitDialog;
import com.tencent.goldsystem.baopi.floater.GoldFloatHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoldManager
{
    private static final String TAG = "p";
    /**
     * Declared volatile so the double-checked locking in getInstance() never hands out a partly
     * constructed manager.
     */
    private static volatile GoldManager instance;
    /**
     * Held while accomplishTaskNotify issues GoldFacade.requestPush, so concurrent completions are
     * sent one at a time; the result callback runs later, outside the lock.
     */
    private final Object lock = new Object();

    private GoldTaskController taskManager;
    private ShopDataLoader syncManager;
    private GoldAccountManager clientManager;
    private TelleLixConfig config;
    private GoldFloatHelper floatLayer;
    private Handler mainHandler;
    /**
     * Read by onAccomplished to pick the automatic or interactive report id, then reset to true
     * there, so setAutomatic(false) affects only the next successful completion.
     */
    private boolean automatic = true;
    /**
     * Every dispatchResult outcome is also routed here, so sync results always reach onSyncResult
     * for events or toasts, whatever per-call listener was supplied.
     */
    private ScoreCallback taskCallback = (code, baseScore, score) -> onSyncResult(code, baseScore, score);

    /**
     * Every component gets the same main-looper handler, and constructing the manager immediately
     * starts ad loading on a pool thread through prepareTasks().
     */
    public GoldManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        taskManager = new GoldTaskController(mainHandler);
        syncManager = new ShopDataLoader(mainHandler);
        clientManager = new GoldAccountManager();
        floatLayer = new GoldFloatHelper();
        prepareTasks();
    }

    /**
     * Reports the return code together with the elapsed milliseconds since time, then posts
     * ValueHolder(2) on success or shows a toast on the main thread for any non-zero code.
     */
    private void onResign(long time, int code, int baseScore, boolean addScore) {
        long cost = System.currentTimeMillis() - time;
        BeaconReporter.reportCommonResult("feature_common_jifen", "enum_common_op_resign_task_retcode", code, String.valueOf(cost));
        if (code == 0) {
            EventBus.getDefault().post(new ValueHolder(2));
        } else {
            mainHandler.post(() -> {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_1, ToastUtils.TipType.TYPE_ORANGE);
            });
        }
    }

    /**
     * Runs on the main thread. Codes 0 and -7 both count as success and post ValueHolder(1, score)
     * with the summed score. Each of -1, -3, -4, -5, -6, -8 and -9 maps to its own toast string,
     * and any other code, such as -2, is dropped without feedback.
     */
    private void onSyncResult(int code, int baseScore, int score) {
        mainHandler.post(() -> {
            if (code == 0 || code == -7) {
                EventBus.getDefault().post(new ValueHolder(1, score));
            } else if (code == -1) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_1, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -3) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_2, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -4) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_3, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -5) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_4, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -6) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_5, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -8) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_6, ToastUtils.TipType.TYPE_ORANGE);
            } else if (code == -9) {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_7, ToastUtils.TipType.TYPE_ORANGE);
            }
        });
    }

    /**
     * Called from onAccomplished after a one-second delay, so the floater appears only for
     * non-silent successful completions.
     */
    private void showFloater(int taskID) {
        String trackMsg = "REDTEA  mGoldFloatLayer.showFloater(fTaskID); taskID:" + taskID;
        floatLayer.showFloater(taskID);
    }

    /**
     * On code 0 it shows the commit dialog over the current activity, if there is one, then joins
     * each snapshot's score with commas and reports the string under 83171 when resultCode is 1 or
     * 83172 when it is 2. Any other resultCode reports nothing. For example, snapshots scoring 5
     * and 10 give "5,10". For any code, the caller's listener is notified first, then
     * taskCallback.
     */
    private void dispatchResult(List list, int resultCode, ScoreCallback listener, int code, int scoreDetail, int scoreSum) {
        if (code == 0) {
            BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity != null) {
                GoldCommitDialog.showIfNeeded(activity, syncManager.getShopItems(), scoreSum, scoreDetail);
            }
            if (list != null && list.size() > 0) {
                StringBuilder itemIds = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    // The list is raw, so each element is cast here; an element of another type
                    // throws ClassCastException.
                    itemIds.append(((GoldSnapshot) list.get(i)).score);
                    if (i < list.size() - 1) {
                        itemIds.append(",");
                    }
                }
                if (resultCode == 1) {
                    ReportFacade.addParamValues(83171, itemIds.toString());
                    String trackMsg = "TRACK: EMID_MQQGallery_Intergral_Any_Task_Accept:" + itemIds.toString();
                } else if (resultCode == 2) {
                    ReportFacade.addParamValues(83172, itemIds.toString());
                }
            }
        }
        if (listener != null) {
            listener.onScore(code, scoreDetail, scoreSum);
        }
        if (taskCallback != null) {
            taskCallback.onScore(code, scoreDetail, scoreSum);
        }
    }

    /**
     * Runs on a pool thread and passes a set holding only 0 to GoldFacade.removeIds with the flag
     * true and no callback.
     */
    private void notifyLogin() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                Set<Integer> taskIds = new HashSet<>();
                taskIds.add(0);
                GoldFacade.removeIds(taskIds, true, null);
            }
        }, "notifyLogin");
    }

    /**
     * Runs off the main thread. It loads two ad slots and preloads two others;
     * GoldUtils.isTaskAvailable later checks hasAd for 92001007 and 92001008.
     */
    private void prepareTasks() {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().loadAd(92001007, false);
                AdManager.getInstance().preloadAd(92001008, false);
                AdManager.getInstance().loadAd(92001010, false);
                AdManager.getInstance().preloadAd(92001009, false);
            }
        }, "prepareTask");
    }

    /**
     * Does nothing if the gold center is already initialised. Otherwise it registers three
     * listeners keyed 1 to 3, prints and swallows any exception from init, and then polls the
     * flag. The call blocks its thread.
     */
    private void initTelleLix() {
        if (!TelleLixInit.initialized) {
            Map<Integer, BaseListener> listenerMap = new HashMap<>();
            listenerMap.put(1, new GoldChangeLogger());
            listenerMap.put(2, new EmptyGoldListener());
            listenerMap.put(3, new AddScoreLogger());
            try {
                TelleLixInit.init(new ComponentFactory(), listenerMap, new AlbumLockConfig());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // wait a few seconds at most for the gold center to finish initialising
            int checkCount = 0;
            // checkCount runs from 0 to 5 before exiting, so there are at most six 500 ms sleeps,
            // about 3 s in total. An interruption is printed and polling carries on.
            while (true) {
                if (!TelleLixInit.initialized && checkCount <= 5) {
                    checkCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * destroy() clears instance, so the next call here builds a fresh manager, which runs
     * prepareTasks() again.
     */
    public static GoldManager getInstance() {
        if (instance == null) {
            synchronized (GoldManager.class) {
                if (instance == null) {
                    instance = new GoldManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when no task data is loaded. Otherwise it keeps the last item with id 100002
     * and returns true if there is none or its kind is not 1. With no data, accomplishTaskNotify
     * therefore redirects 100004 to 100002.
     */
    private boolean isUploadTaskPending() {
        if (taskManager == null || taskManager.getGoldTaskData() == null || taskManager.getGoldTaskData().getItems() == null) {
            return false;
        }
        TaskInfo targetItem = null;
        for (TaskInfo item : taskManager.getGoldTaskData().getItems()) {
            if (item.getTaskId() == 100002) {
                targetItem = item;
            }
        }
        if (targetItem == null || targetItem.getKind() != 1) {
            return true;
        }
        return false;
    }

    /**
     * Only code 0 with a positive score counts as success. Success stores the completion time
     * under "J_HTA_T" plus the id, reports by mode, resets the mode to automatic and reports
     * "taskID,0,score". Task 100001 scoring 20, for example, gives "100001,0,20". Failures show a
     * toast only for task 200001; other failures are silent.
     */
    private void onAccomplished(boolean silent, int taskID, int code, int score, boolean addScore) {
        String msg = "REDTEA accomplishGold ret:" + code + "  score:" + score + " needGain:" + addScore;
        if (code == 0 && score > 0) {
            if (!silent) {
                mainHandler.postDelayed(() -> {
                    showFloater(taskID);
                }, 1000);
            }
            AccountPrefs.getInstance().putLong("J_HTA_T" + taskID, System.currentTimeMillis());
            if (isAutomaticMode()) {
                ReportFacade.addIntParamValues(83174, taskID);
                String trackMsg = "TRACK EMID_MQQGallery_Intergral_Any_Task_Finish_Automatic:" + taskID;
            } else {
                ReportFacade.addIntParamValues(83173, taskID);
                String trackMsg = "TRACK EMID_MQQGallery_Intergral_Any_Task_Finish_Interactive:" + taskID;
            }
            setAutomatic(true);
            ReportFacade.addParamValues(82987, taskID + "," + 0 + "," + score);
            EventBus.getDefault().post(new ValueHolder(2));
        } else if (taskID == 200001) {
            mainHandler.post(() -> {
                ToastUtils.showTopTipByRes(R.string.jifen_sync_error_1, ToastUtils.TipType.TYPE_ORANGE);
            });
        }
    }

    public void cancelRequests() {
        if (clientManager != null) {
            clientManager.resetAccount();
        }
    }

    /**
     * Requests account info from the account manager and delivers it to listener; skipCache is
     * passed through unchanged.
     */
    public void registerListener(boolean skipCache, GoldAccountManager.AccountCallback listener) {
        if (clientManager != null) {
            clientManager.getAccountInfo(skipCache, listener);
        }
    }

    /**
     * A non-null config is kept in memory and persisted. Passing null clears only the in-memory
     * copy, so the next loadConfig() reads the last persisted config back.
     */
    public void saveConfig(TelleLixConfig cfg) {
        config = cfg;
        if (cfg != null) {
            PrefsUtil.getCache(AppManager.getInstance().application, "gold_config_cache").putObject("gold_config_param", cfg);
        }
    }

    public void setAutomatic(boolean auto) {
        automatic = auto;
    }

    /**
     * i becomes dispatchResult's resultCode and selects which report id receives the snapshot
     * scores.
     */
    public void syncTask(int i) {
        syncTaskWithCallback(i, null);
    }

    /**
     * When offline, the listener receives code 0 with zero scores, not an error code, and
     * taskCallback is not called. Online, the snapshot list is read first, using the account
     * timestamp or 0 when there is no entry, and is captured for dispatchResult.
     */
    public void syncTaskWithCallback(int i, ScoreCallback listener) {
        if (!NetworkUtils.isNetworkAvailable()) {
            if(listener!=null) {
                listener.onScore(0, 0, 0);
            }
            ToastUtils.showTopTipByRes(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        UrlEntry taskInfo = getTaskInfo();
        List list = GoldFacade.listGoldItems(0, taskInfo == null ? 0 : taskInfo.getTimestamp());
        GoldFacade.queryScore(0, (code, scoreDetail, scoreSum) -> {
            dispatchResult(list, i, listener, code, scoreDetail, scoreSum);
        });
    }

    /**
     * Not silent, so a successful completion also shows the floater.
     */
    public void accomplishTask(int i) {
        accomplishTaskNotify(i, false);
    }

    /**
     * Offline calls get a toast. The call then returns silently unless the app account is logged
     * in, the gold account is valid and the gold center is initialised.
     */
    public void accomplishTaskNotify(int taskID, boolean silent) {
        if (!NetworkUtils.isNetworkAvailable()) {
            mainHandler.post(() -> {
                ToastUtils.showTopTipByRes(R.string.ad_app_download_no_connect_tips, ToastUtils.TipType.TYPE_ORANGE);
            });
            return;
        }
        if (!AccountInfoManager.getInstance().isLoggedIn() || !isLoggedIn() || !TelleLixInit.initialized) {
            return;
        }
        // Task 100004 is sent as 100002 unless isUploadTaskPending() reports that 100002 is absent
        // or its kind is not 1.
        if (taskID == 100004 && !isUploadTaskPending()) {
            taskID = 100002;
        }
        synchronized (lock) {
            // The lambda needs an effectively final copy, because taskID may have been reassigned
            // above.
            int id = taskID;
            GoldFacade.requestPush(taskID, "", (code, baseScore, addScore) -> onAccomplished(silent, id, code, baseScore, addScore));
        }
    }

    /**
     * After release the singleton reference is cleared, so only a new getInstance() call yields a
     * working manager.
     */
    public void destroy() {
        if (taskManager != null) {
            taskManager.release();
        }
        if (clientManager != null) {
            clientManager.releaseAccount();
        }
        instance = null;
    }

    public void reportTask(int i) {
        // Applies the same three guards as accomplishTaskNotify and records the start time so
        // onResign can report how long the sync for task 200001 took.
        if (AccountInfoManager.getInstance().isLoggedIn() && isLoggedIn() && TelleLixInit.initialized) {
            long startTime = System.currentTimeMillis();
            GoldFacade.requestSync(0, 200001, (code, baseScore, addScore) -> onResign(startTime, code, baseScore, addScore));
        }
    }

    /**
     * May return null; callers in this class also check isValid() before using the entry.
     */
    public UrlEntry getTaskInfo() {
        if (clientManager != null) {
            return clientManager.getValidAccount();
        } else return null;
    }

    /**
     * The cache is read only while config is null, so a missing entry is retried on every call.
     */
    public TelleLixConfig loadConfig() {
        if (config == null) {
            config = (TelleLixConfig) PrefsUtil.getCache(AppManager.getInstance().application,
                    "gold_config_cache").getObject("gold_config_param");
        }
        return config;
    }

    public void requestTasks(GoldTaskController.TaskListCallback callback) {
        if (taskManager == null) {
            return;
        }
        // Offline, the callback receives onOffline(); a null callback gets nothing.
        if (NetworkUtils.isNetworkAvailable()) {
            // Whether the logged-in or no-login task list is fetched depends on a valid account
            // entry being present.
            if (getTaskInfo() != null && getTaskInfo().isValid()) {
                taskManager.fetchGoldTaskList(callback);
            } else {
                taskManager.fetchGoldTaskListNoLogin(callback);
            }
        } else if (callback != null) {
            callback.onOffline();
        }
    }

    /**
     * Returns 0 when the task is not in the loaded data.
     */
    public int getTaskPoints(int i) {
        TaskInfo taskInfo = findTask(i);
        if (taskInfo == null) {
            return 0;
        }
        return taskInfo.getScore();
    }

    public TaskDetail getSyncInfo() {
        if (syncManager != null) {
            return syncManager.createOfflineItem();
        }
        return null;
    }

    /**
     * The shop request uses timestamp 0 when there is no valid account entry. Offline, the
     * callback gets onOffline(), and a null callback gets nothing.
     */
    public void syncGold(ShopDataLoader.Callback2 callback) {
        if (syncManager == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            long timestamp = (getTaskInfo() == null || !getTaskInfo().isValid()) ? 0 : getTaskInfo().getTimestamp();
            syncManager.fetchShopData(callback, timestamp);
        } else if (callback != null) {
            callback.onOffline();
        }
    }

    /**
     * A null callback makes the call a no-op. An invalid account or an exception thrown
     * synchronously by fetchSignRecord gives onFail(); offline gives onNoData().
     */
    public void fetchTaskList(GoldTaskController.SignRecordCallback callback) {
        if (taskManager != null && callback != null) {
            if (NetworkUtils.isNetworkAvailable()) {
                if (getTaskInfo() == null || !getTaskInfo().isValid()) {
                    callback.onFail();
                    return;
                }
                try {
                    taskManager.fetchSignRecord(callback);
                    return;
                } catch (Exception e) {
                    callback.onFail();
                    return;
                }
            }
            callback.onNoData();
        }
    }

    /**
     * Returns the first item whose id matches, or null when no data is loaded or nothing matches.
     */
    public TaskInfo findTask(int i) {
        if (taskManager == null || taskManager.getGoldTaskData() == null || taskManager.getGoldTaskData().getItems() == null) {
            return null;
        }
        for (TaskInfo item : taskManager.getGoldTaskData().getItems()) {
            if (item.getTaskId() == i) {
                return item;
            }
        }
        return null;
    }

    /**
     * GoldUtils builds its sign-in reward table from these totals, and 0 there means the table is
     * unavailable.
     */
    public int getTaskProgress(int taskId) {
        TaskInfo taskInfo = findTask(taskId);
        if (taskInfo != null) {
            return taskInfo.getTotal();
        }
        return 0;
    }

    /**
     * Reflects only the gold account's validity; accomplishTaskNotify and reportTask also require
     * the app-level login.
     */
    public boolean isLoggedIn() {
        if (clientManager != null) {
            return clientManager.isAccountValid();
        }
        return false;
    }

    /**
     * success mirrors TelleLixInit.initialized when the result is delivered, and info is non-null
     * only from the account onSuccess path.
     */
    public interface InitCallback2 {
        void onResult(boolean success, UrlEntry info);
    }

    public void init(InitCallback2 callback) {
        // Runs on a pool thread because initTelleLix() may sleep for up to about 3 s. Every
        // result is posted back to the main thread.
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                String tag = TAG;
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    registerListener(false, new GoldAccountManager.AccountCallback() {
                        @Override
                        public void onUnavailable() {
                            mainHandler.post(() -> {
                                if (TelleLixInit.initialized) {
                                    if (callback != null) {
                                        callback.onResult(true, null);
                                    }
                                } else if (callback != null) {
                                    callback.onResult(false, null);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(UrlEntry info, boolean isChanged) {
                            initTelleLix();
                            if (isChanged) {
                                notifyLogin();
                                requestTasks(new GoldTaskController.TaskListCallback() {
                                    @Override
                                    public void onSuccess(TaskPage taskPage) {
                                        if (info != null && taskPage != null) {
                                            String notifyTag = TAG;
                                            getInstance().accomplishTask(100001);
                                        }
                                    }

                                    @Override
                                    public void onFail(int code) {
                                    }

                                    @Override
                                    public void onOffline() {

                                    }
                                });
                            }
                            mainHandler.post(() -> {
                                if (TelleLixInit.initialized) {
                                    String resultTag = TAG;
                                    if (callback != null) {
                                        callback.onResult(true, info);
                                    }
                                } else {
                                    String resultTag = TAG;
                                    if (callback != null) {
                                        callback.onResult(false, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNotLoggedIn() {
                            initTelleLix();
                            mainHandler.post(() -> {
                                if (TelleLixInit.initialized) {
                                    if (callback != null) {
                                        callback.onResult(true, null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(false, null);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // The app is not logged in, so no account lookup is made before initialising.
                    initTelleLix();
                    mainHandler.post(() -> {
                        if (TelleLixInit.initialized) {
                            if (callback != null) {
                                callback.onResult(true, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, null);
                            }
                        }
                    });
                }
            }
        }, "initGoldSystemInit");
    }

    public boolean isReady() {
        return TelleLixInit.initialized;
    }

    public boolean isAutomaticMode() {
        return automatic;
    }

}
