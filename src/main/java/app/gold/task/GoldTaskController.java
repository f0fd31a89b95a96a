/*
 * Loads the gold task list and the sign-in record in the background and posts each result to the
 * Handler given at construction. Task loading has two stages: GoldFacade.queryDetail returns items
 * and totals, then queryStrings returns the taskConfigForXCGJ JSON, whose entries set icons and
 * titles on matching tasks. The logged-in path also reports timing for both stages and hides some
 * completed daily tasks. The sign path turns up to two score records into a count of signed days
 * and sign states. taskData holds the latest successful page; release cancels pending posts and
 * clears that page's items.
 */
package app.gold.task;

import android.os.Handler;

import app.ads.GoldUtils;
import app.gold.model.TaskInfo;
import app.gold.model.TaskPage;
import app.gold.GoldFacade;
import app.gold.model2.GoldDetail;
import app.gold.model2.GoldItem;
import app.gold.model2.ScoreRecord;

import com.tencent.gallerymanager.prefs.AccountPrefs;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.goldsystem.baopi.sign.SignType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldTaskController {

    /**
     * Replaced on each successful load, on a callback thread, and read by getGoldTaskData without
     * synchronization.
     */
    private TaskPage taskData;
    /**
     * Every callback is delivered through this handler, so callers receive results on its thread,
     * not on the pool thread.
     */
    private Handler handler;

    public GoldTaskController(Handler handler) {
        this.handler = handler;
    }

    /**
     * Removing all callbacks and messages drops pending result posts, so a callback queued before
     * release is never called. A load still in flight can still post afterwards.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (taskData != null && taskData.getItems() != null) {
            taskData.getItems().clear();
        }
    }

    public TaskPage getGoldTaskData() {
        return taskData;
    }

    public void fetchGoldTaskList(TaskListCallback callback) {
        ThreadPoolManager.getInstance().submitCommon(() -> requestGoldTaskList(callback), "getGoldTaskDetailList");
    }

    public void fetchGoldTaskListNoLogin(TaskListCallback callback) {
        ThreadPoolManager.getInstance().submitCommon(() -> requestGoldTaskListNoLogin(callback), "getGoldTaskDetailListNoLogin");
    }

    public void fetchSignRecord(SignRecordCallback callback) {
        ArrayList<Integer> taskIds = new ArrayList<>();
        taskIds.add(200001);
        taskIds.add(200003);
        // Taken on the caller's thread before submission, so the reported duration includes time
        // spent waiting in the pool queue.
        long startTime = System.currentTimeMillis();
        ThreadPoolManager.getInstance().submitCommon(() -> querySignRecords(taskIds, startTime, callback), "getSignRecord");
    }

    private void requestGoldTaskList(TaskListCallback callback) {
        long startTime = System.currentTimeMillis();
        // 8000L is passed to queryDetail with the request code 0; the callback gets the return
        // code and the detail.
        GoldFacade.queryDetail(0, (code, detail) ->
                onGoldTaskItemResult(startTime, callback, code, detail), 8000L);
    }


    /**
     * Any exception thrown while issuing the query is caught and dropped, and the callback then
     * receives nothing.
     */
    private void requestGoldTaskListNoLogin(TaskListCallback callback) {
        try {
            GoldFacade.queryDetail(0, (code, detail) ->
                    onGoldTaskItems(callback, code, detail), 8000L);
        } catch (Exception e) {
        }
    }


    private void querySignRecords(ArrayList<Integer> taskIds, long startTime, SignRecordCallback callback) {
        GoldFacade.submitIds(taskIds, (code, londValue, records) ->
                onSignRecordResult(startTime, callback, code, londValue, records));
    }

    /**
     * A record with score 0 counts as present. Index 0 is the main sign record and index 1, if
     * present, the seven-day record; their times are in seconds and are multiplied by 1000.
     * deltaDay3 uses (last sign, now) and deltaDay uses (now, seven-day time), so their signs
     * differ. Results within deltaDay3 of 0 to -2 set doneDays; any other value resets deltaDay3
     * to 0 and leaves doneDays at 0.
     */
    private void onSignRecordResult(long startTime, SignRecordCallback callback, int retCode, long nextReportTime, ArrayList<ScoreRecord> scoreRecords) {
        BeaconReporter.reportCommonResult("feature_common_jifen",
                "enum_common_op_sign_task_retcode",
                retCode, String.valueOf(System.currentTimeMillis() - startTime));
        if (retCode == 0) {
            ScoreRecord scoreRecord = null;
            int doneDays = 0;
            if (scoreRecords != null && !scoreRecords.isEmpty()) {
                scoreRecord = scoreRecords.get(0);
            }
            if (scoreRecord != null && scoreRecord.score == 0) {
                String signLog = "getSignRecord RET_OK sign doneDays:" + scoreRecord.kind + " ; lastDoneSecond:" + scoreRecord.time;
                int deltaDay3 = GoldUtils.daysBetween(scoreRecord.time * 1000L, System.currentTimeMillis());
                ScoreRecord score7DayRecord;
                int deltaDay;
                // The assignment inside the condition fetches the second record only after the
                // size check passes.
                if (scoreRecords.size() > 1 && (score7DayRecord = scoreRecords.get(1)) != null && score7DayRecord.score == 0) {
                    String sevenDayLog = "updateSignRecord RET_OK 7sign lastDoneSecond:" + score7DayRecord.time;
                    deltaDay = GoldUtils.daysBetween(System.currentTimeMillis(), score7DayRecord.time * 1000L);
                } else {
                    // -1 marks that no usable seven-day record exists, which sends the kind >= 7
                    // case to kind % 7.
                    deltaDay = -1;
                }
                // The pair deltaDay3 -2 and deltaDay 2 is excluded and treated like any
                // out-of-range value.
                if (deltaDay3 <= 0 && deltaDay3 >= -2 && (deltaDay3 != -2 || deltaDay != 2)) {
                    int kind = scoreRecord.kind;
                    // Example: kind 3 with deltaDay3 0 gives doneDays 3; kind 7 gives 7 only when
                    // deltaDay3 is 0, and with deltaDay3 -1 it falls to the next branch.
                    if (kind >= 0 && (deltaDay3 == 0 && kind <= 7
                            || deltaDay3 < 0 && kind < 7)) {
                        doneDays = kind;
                    } else if (kind >= 7) {
                        if (deltaDay != -1) {
                            String deltaLog = "updateSignRecord deltaDay2 :" + deltaDay;
                            if (deltaDay > 0 && deltaDay < 7) {
                                if (deltaDay3 == 0) {
                                    doneDays = deltaDay;
                                } else {
                                    // Example: deltaDay 4 and deltaDay3 -1 give 3.
                                    doneDays = deltaDay + deltaDay3;
                                }
                            } else {
                                if (deltaDay3 == 0) {
                                    // deltaDay outside 1..6 caps the count at 7 when deltaDay3 is
                                    // 0, or at 6 otherwise.
                                    doneDays = 7;
                                } else {
                                    doneDays = 6;
                                }
                            }
                        } else {
                            // Example: kind 7 with no second record gives 0; kind 9 gives 2.
                            doneDays = kind % 7;
                        }
                    }
                } else {
                    deltaDay3 = 0;
                }

                // doneDays and deltaDay3 as settled above, plus the sign time in milliseconds,
                // produce the SignType array passed to onSignDays.
                SignType[] types = GoldUtils.updateSignState(doneDays, scoreRecord.time * 1000L, deltaDay3);
                // Copied to an effectively final local so the posted lambda can capture it.
                int finalDoneDays = doneDays;
                handler.post(() -> {
                    if (callback != null) {
                        callback.onSignDays(finalDoneDays, types);
                    }
                });
            } else {
                // Reached when the return code is 0 but no record is present or the first one has
                // a non-zero score.
                handler.post(() -> {
                    if (callback != null) {
                        callback.onFail();
                    }
                });
            }
        } else {
            handler.post(() -> {
                if (callback != null) {
                    callback.onFail();
                }
            });
        }

    }


    /**
     * Both failure codes go to the same onFail: a failed detail query passes its own return code
     * here, and a failed config query later passes the config return code.
     */
    private void onGoldTaskItemResult(long startReportTime, TaskListCallback callback, int retCode, GoldDetail body) {
        String resultLog = "dmccc getGoldTaskItemList onResult:" + retCode;
        BeaconReporter.reportCommonResult("feature_common_jifen",
                "enum_common_op_gold_task_retcode",
                retCode, String.valueOf(System.currentTimeMillis() - startReportTime));

        if (retCode == 0 && body != null) {
            ArrayList<String> taskConfigKeyList = new ArrayList<>();
            taskConfigKeyList.add("taskConfigForXCGJ");
            long configStartTime = System.currentTimeMillis();
            // The config query starts only after a successful detail query, and its result handler
            // measures its duration from configStartTime, not from the detail start.
            GoldFacade.queryStrings(taskConfigKeyList,
                    (codeTaskConfig, taskConfigJsonMap) -> {
                        BeaconReporter.reportCommonResult("feature_common_jifen",
                                "enum_common_op_gold_config_retcode",
                                codeTaskConfig, String.valueOf(System.currentTimeMillis() - configStartTime));
                        onTaskConfigResult(body, callback, retCode, codeTaskConfig, taskConfigJsonMap);
                    });

        } else {
            handler.post(() -> {
                if (callback != null) {
                    callback.onFail(retCode);
                }
            });
        }
    }


    private void onTaskConfigResult(GoldDetail body, TaskListCallback callback, int retCode, int retCodeTaskConfig, Map<String, String> taskConfigJsonMap) {
        if (retCodeTaskConfig == 0) {
            TaskPage taskPage = new TaskPage();
            ArrayList<TaskInfo> taskInfos = new ArrayList<>();
            // totalScore is stored as the page index and totalScoreWaitForSync as the page size;
            // both are also saved to preferences below.
            taskPage.setPageIndex(body.totalScore);
            taskPage.setPageSize(body.totalScoreWaitForSync);
            if (body.goldItems != null && body.goldItems.size() > 0) {
                // Defaults to true, so the first load on an account takes the storing branch for
                // completed daily tasks.
                boolean lastKeyLogin = AccountPrefs.getInstance().getBoolean("J_HTALP", true);
                for (GoldItem item : body.goldItems) {
                    TaskInfo taskInfo = new TaskInfo(item);
                    // Completed daily tasks: on the first load a timestamp one day old is stored and the task is hidden,
                    // later they are shown only within a day of the stored timestamp
                    if (item.id == 100002 || item.id == 100001) {
                        if (item.status == 0) {
                            if (lastKeyLogin) {
                                AccountPrefs.getInstance().putLongValue("J_HTA_T" + item.id, System.currentTimeMillis() - 86400000L);
                            } else {
                                // A missing stored time defaults to now, so the difference is
                                // about 0 and the task is shown.
                                long lastTime = AccountPrefs.getInstance().readLong("J_HTA_T" + item.id, System.currentTimeMillis());
                                if (System.currentTimeMillis() - lastTime < 86400000L) {
                                    taskInfos.add(taskInfo);
                                }
                            }
                        } else {
                            taskInfos.add(taskInfo);
                        }
                    } else {
                        taskInfos.add(taskInfo);
                    }
                }
                // Cleared only when the item list is non-empty; an empty first load leaves the
                // flag true for the next load.
                AccountPrefs.getInstance().putBooleanValue("J_HTALP", false);
            }

            try {
                if (taskConfigJsonMap.containsKey("taskConfigForXCGJ")) {
                    // All values in the map are parsed, not only the taskConfigForXCGJ one. Each
                    // must be a JSON object with a task_config_list array, or a JSONException ends
                    // the merge for the rest.
                    for (String config : taskConfigJsonMap.values()) {
                        JSONArray taskConfigArray = new JSONObject(config).getJSONArray("task_config_list");
                        for (int index = 0; index < taskConfigArray.length(); index++) {
                            JSONObject taskConfig = taskConfigArray.getJSONObject(index);
                            // A missing taskId gives 0 and a missing string gives "". Each entry
                            // updates every task with that id, and a later entry with the same id
                            // overwrites an earlier one.
                            int taskId = taskConfig.optInt("taskId");
                            // The logged-in path reads iconUrl2; the no-login path reads iconUrl.
                            String iconUrl = taskConfig.optString("iconUrl2");
                            String taskName = taskConfig.optString("taskName");
                            for (TaskInfo taskInfo : taskInfos) {
                                if (taskId == taskInfo.getTaskId()) {
                                    taskInfo.setIconUrl(iconUrl);
                                    taskInfo.setTitle(taskName);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only printed; the page is still delivered with the tasks built
                // so far, some without config.
                e.printStackTrace();
            }

            taskPage.setItems(taskInfos);
            taskData = taskPage;
            // Saved only on this path; the no-login path updates taskData but not these
            // preferences.
            PrefStore.getInstance().putIntValue("C_W_F_S", taskPage.getPageSize());
            PrefStore.getInstance().putIntValue("CTSS_S", taskPage.getPageIndex());
            handler.post(() -> {
                if (callback != null) {
                    callback.onSuccess(taskPage);
                }
            });
        } else {
            handler.post(() -> {
                if (callback != null) {
                    callback.onFail(retCodeTaskConfig);
                }
            });
        }

    }

    /**
     * Keeps every item with no daily-task filtering and no timing reports; retCode is passed in
     * but not read.
     */
    private void onTaskConfigResultNoLogin(GoldDetail body, TaskListCallback callback, int retCode, int retCodeTaskConfig, Map<String, String> taskConfigJsonMap) {
        if (retCodeTaskConfig == 0) {
            TaskPage taskPage = new TaskPage();
            ArrayList<TaskInfo> taskInfos = new ArrayList<>();
            taskPage.setPageIndex(body.totalScore);
            taskPage.setPageSize(body.totalScoreWaitForSync);
            if (body.goldItems != null && body.goldItems.size() > 0) {
                for (GoldItem item : body.goldItems) {
                    taskInfos.add(new TaskInfo(item));
                }
            }

            try {
                if (taskConfigJsonMap.containsKey("taskConfigForXCGJ")) {
                    for (String config : taskConfigJsonMap.values()) {
                        JSONArray taskConfigArray = new JSONObject(config).getJSONArray("task_config_list");
                        for (int index = 0; index < taskConfigArray.length(); index++) {
                            JSONObject taskConfig = taskConfigArray.getJSONObject(index);
                            int taskId = taskConfig.optInt("taskId");
                            String iconUrl = taskConfig.optString("iconUrl");
                            String taskName = taskConfig.optString("taskName");
                            for (TaskInfo taskInfo : taskInfos) {
                                if (taskId == taskInfo.getTaskId()) {
                                    taskInfo.setIconUrl(iconUrl);
                                    taskInfo.setTitle(taskName);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            taskPage.setItems(taskInfos);
            taskData = taskPage;
            handler.post(() -> {
                if (callback != null) {
                    callback.onSuccess(taskPage);
                }
            });
        } else {
            handler.post(() -> {
                if (callback != null) {
                    callback.onFail(retCodeTaskConfig);
                }
            });
        }
    }

    private void onGoldTaskItems(TaskListCallback callback, int retcode, GoldDetail body) {
        String resultLog = "dmccc getGoldTaskItemList onResult:" + retcode;
        if (retcode == 0) {
            // A success code with a null body is reported as onFail with code 0.
            if (body != null) {

                ArrayList<String> taskConfigKeyList = new ArrayList<>();
                taskConfigKeyList.add("taskConfigForXCGJ");
                GoldFacade.queryStrings(taskConfigKeyList,
                        (codeTaskConfig, taskConfigJsonMap) -> onTaskConfigResultNoLogin(body,
                                callback, retcode, codeTaskConfig, taskConfigJsonMap));

            } else {
                handler.post(() -> {
                    if (callback != null) {
                        callback.onFail(retcode);
                    }
                });
            }
        } else {
            handler.post(() -> {
                if (callback != null) {
                    callback.onFail(retcode);
                }
            });
        }
    }

    /**
     * Reads the stored count, or 0 when nothing is stored.
     */
    public static int getSignAutoDays() {
        return AccountPrefs.getInstance().getInt("S_A_D", 0);
    }

    public static boolean isSignedToday() {
        // The stored time defaults to 0 when absent; GoldUtils.isSameDay then compares it with the
        // current time.
        long lastSignTime = AccountPrefs.getInstance().readLong("S_L_T", 0L);
        return GoldUtils.isSameDay(lastSignTime, System.currentTimeMillis());
    }

    public interface TaskListCallback {
        void onSuccess(TaskPage page);

        void onFail(int code);

        void onOffline();
    }


    public interface SignRecordCallback {
        void onSignDays(int doneDays, SignType[] signTypes);

        void onFail();

        void onNoData();
    }

}
