/*
 * In-memory cache of server-sent push control data, saved and read through FileUtil with the
 * argument 3. loadConfigs reads the file on the worker handler and replaces the cached object,
 * while updateConfig merges each fetch response per trigger and posts a save. Readers get
 * recommendations only inside their begin/end window, and reading drops expired entries from the
 * cache. A single static lock guards the cached object and the file write.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.ClientControl;
import Protocol.URCMD.RecommendControl;
import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;
import Protocol.URCMD.SCGetExternalRecommend;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushConfigsManager {

    private final static Object lock = new Object();
    private static final String TAG = "ObviLix_ConfigsManager";
    /**
     * Keys in a recommendation's extCondValue whose str_ values are times in seconds.
     */
    public final static String BEGIN_TIME = "begin_time";
    public final static String END_TIME = "end_time";
    /**
     * Guarded by lock; null until loadConfigs or updateConfig sets it.
     */
    private ClientControl mClientControl;

    public static PushConfigsManager getInstance() {
        return ConfigsManagerHolder.instance;
    }

    private interface ConfigsManagerHolder {
        PushConfigsManager instance = new PushConfigsManager();
    }

    private PushConfigsManager() {

    }

    private void loadConfigsFromSDCard() {
        // The file is read into a fresh object outside the lock, then swapped in, replacing
        // anything updateConfig stored before the load ran.
        ClientControl clientControl = new ClientControl();
        FileUtil.readFile(3, clientControl);
        synchronized (lock) {
            mClientControl = clientControl;
        }
    }

    private void saveDataToSDCard(final ClientControl obj) {

        // Written on the worker handler under the lock, so the write does not overlap a swap or
        // merge of the cached object.
        ObviLixProxy.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FileUtil.saveCache2File(obj, 3);
                }

            }
        });
    }

    /**
     * Returns a new map holding the cached entries, so callers can't change the cached map.
     * Returns null if nothing is cached.
     */
    public RecommendControlAll getControlAll() {
        synchronized (lock) {
            if (mClientControl != null && mClientControl.controlAll != null
                    && mClientControl.controlAll.controlAll != null) {
                RecommendControlAll obj = new RecommendControlAll();
                obj.controlAll = new HashMap<Integer, Integer>();
                obj.controlAll.putAll(mClientControl.controlAll.controlAll);
                return obj;
            }

        }
        return null;
    }

    @Deprecated
    public ArrayList<RecommendData> getRecommendData() {
        ArrayList<RecommendData> recommendList = new ArrayList<RecommendData>();
        synchronized (lock) {
            // Invalid entries are removed from the cached bidControl map while reading; null
            // entries are neither returned nor removed.
            if (mClientControl != null && mClientControl.bidControl != null) {
                Iterator<Integer> bids = mClientControl.bidControl.keySet()
                        .iterator();
                while (bids.hasNext()) {
                    Integer bid = (Integer) bids.next();
                    RecommendData tmpRecommendData = mClientControl.bidControl
                            .get(bid);
                    if (tmpRecommendData != null) {
                        if (checkValid(tmpRecommendData)) {
                            recommendList.add(tmpRecommendData);
                        }
                        else {
                            bids.remove();
                        }
                    }
                }
            }
        }

        return recommendList;
    }

    public ArrayList<RecommendData> getRecommendDataByTrigger(
            Integer triggerId) {
        ArrayList<RecommendData> recommendList = new ArrayList<RecommendData>();
        synchronized (lock) {
            if (mClientControl != null
                    && mClientControl.triggerControl != null
                    && mClientControl.triggerControl.containsKey(triggerId)) {
                // Returns the cached RecommendData objects themselves, not copies; expired or
                // malformed tasks are removed from this trigger's cached map.
                Map<String, RecommendData> tmpTaskList = mClientControl.triggerControl
                        .get(triggerId);
                Iterator<String> taskIds = tmpTaskList.keySet().iterator();
                while (taskIds.hasNext()) {
                    String taskId = (String) taskIds.next();
                    RecommendData tmpRecommendData = tmpTaskList.get(taskId);
                    if (tmpRecommendData != null) {
                        if (checkValid(tmpRecommendData)) {
                            recommendList.add(tmpRecommendData);
                        }
                        else {
                            taskIds.remove();
                        }
                    }
                }
            }
        }
        return recommendList;
    }

    private boolean checkValid(RecommendData tmpRecommendData) {
        if (tmpRecommendData == null) {
            return false;
        }
        try {
            // Both bounds must be present; if either is missing the entry is invalid.
            if (tmpRecommendData.control != null
                    && tmpRecommendData.control.extCondValue != null
                    && tmpRecommendData.control.extCondValue.get(BEGIN_TIME) != null
                    && tmpRecommendData.control.extCondValue.get(END_TIME) != null) {
                // Converts seconds to milliseconds: begin "1000" and end "2000" accept 1000000 to
                // 2000000 ms, bounds included. A non-numeric value is caught and gives false.
                long begin = Long
                        .parseLong(tmpRecommendData.control.extCondValue
                                .get(BEGIN_TIME).str_) * 1000l;
                long end = Long
                        .parseLong(tmpRecommendData.control.extCondValue
                                .get(END_TIME).str_) * 1000l;
                long curTime = System.currentTimeMillis();
                if (curTime >= begin && curTime <= end) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadConfigs() {
        // Only posts the file read to the worker handler; the cache is not loaded yet when this
        // returns.
        ObviLixProxy.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                loadConfigsFromSDCard();
            }

        });

    }

    public void updateConfig(SCGetExternalRecommend recommend, int triggerId) {
        final ArrayList<RecommendData> recommendList = recommend.recommendList;
        synchronized (lock) {
            if (mClientControl == null) {
                mClientControl = new ClientControl();
            }
            // controlAll is replaced outright, and becomes null if the response has none.
            mClientControl.controlAll = recommend.controlAll;
            if (mClientControl.triggerControl == null) {
                mClientControl.triggerControl = new HashMap<Integer, Map<String, RecommendData>>();
            }
            // A null or empty list leaves every trigger's tasks as they were.
            if (recommendList != null && !recommendList.isEmpty()) {
                Map<String, RecommendData> newRecommendList = new HashMap<String, RecommendData>();
                Iterator<RecommendData> it = recommendList.iterator();
                while (it.hasNext()) {
                    RecommendData recommendData = (RecommendData) it.next();
                    // Keyed by task id, so a repeated id keeps the later item.
                    newRecommendList.put(
                            recommendData.recommentContext.taskId,
                            recommendData);
                }
                Map<String, RecommendData> oldRecommend = null;
                if (mClientControl.triggerControl.containsKey(triggerId)) {
                    oldRecommend = mClientControl.triggerControl.get(triggerId);
                }
                // Old tasks missing from the response are kept: old {A, B} and new {B', C} give
                // {A, B', C}.
                if (oldRecommend != null && !oldRecommend.isEmpty()) {
                    Iterator<String> taskIds = oldRecommend.keySet().iterator();
                    while (taskIds.hasNext()) {
                        String taskId = (String) taskIds.next();
                        if (!newRecommendList.containsKey(taskId)) {
                            newRecommendList.put(taskId, oldRecommend
                                    .get(taskId));
                        }

                    }
                }
                mClientControl.triggerControl.put(triggerId, newRecommendList);
            }

        }
        // Posted outside the lock on every update, including ones that changed only controlAll.
        saveDataToSDCard(mClientControl);

    }
}
