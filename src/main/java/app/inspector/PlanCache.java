/*
 * Keeps an in-memory map from view id to ViewInfo, grouped into plans by each view's viewClass,
 * and stores each plan as a JSON file. Data enters through addPlanData (raw plan JSON) or
 * addViewConfigs (ViewInfo lists). Both cache the views at once, then hand JSON to CacheSaver on a
 * task thread. Its broadcast makes DataChangeReceiver start a CacheLoader, which clears and
 * refills the map from disk. viewCache and planExpireTimes are shared with those threads and
 * mostly accessed under a lock on the map itself. getViewConfig hides views whose endTime has
 * passed.
 */
package app.inspector;

import android.content.IntentFilter;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.view.track.ViewInfo;

/**
 * 类描述：缓存所有的view配置
 */
public class PlanCache {

    // view配置缓存，按viewId索引
    HashMap<String, ViewInfo> viewCache = new HashMap<>();
    // 计划的过期时间
    HashMap<String, Long> planExpireTimes = new HashMap<>();
    // 是否正在从文件加载
    boolean loading = false;

    /**
     * 把配置存放为成计划
     *
     * @param planMap 配置信息，按计划分类
     * @return 计划配置
     */
    private List<Pair<String, String>> buildPlanConfigs(HashMap<String, List<ViewInfo>> planMap) {
        // Header fields come from the first view listed for the plan, but the data array takes
        // every cached view with that viewClass, so views cached earlier for the same plan are
        // written again too.
        List<Pair<String, String>> retList = new ArrayList<>();
        Set keys = planMap.keySet();
        Iterator keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String planid = (String) keyIter.next();
            List<ViewInfo> planInfo = planMap.get(planid);
            if (planInfo != null && planInfo.size() > 0) {
                ViewInfo sampleView = planInfo.get(0);
                // A zero startTime counts as unset and falls back to the current time.
                long startTime = sampleView.startTime == 0 ? System.currentTimeMillis() : sampleView.startTime;
                JSONObject planJson = new JSONObject();
                try {
                    planJson.put("plan_id", sampleView.viewClass);
                    // Times are stored as strings, matching parsePlanData, which reads them back
                    // with getString and Long.parseLong.
                    planJson.put("start_time", String.valueOf(startTime));
                    planJson.put("expire", String.valueOf(sampleView.endTime));
                    JSONArray viewArr = new JSONArray();
                    // Locked because a CacheLoader thread may clear or refill viewCache while this
                    // loop iterates.
                    synchronized (viewCache) {
                        for (ViewInfo view : viewCache.values()) {
                            if (planid.equals(view.viewClass)) {
                                viewArr.put(view.toJson());
                            }
                        }
                    }
                    planJson.put("data", viewArr);
                    retList.add(new Pair<String, String>(sampleView.viewClass, planJson.toString()));
                } catch (JSONException e) {
                    // A JSONException drops only this plan from the result; the other plans are
                    // still returned and saved.
                    String log = "creatJsonConfig: " + e;
                }
            }
        }
        return retList;
    }

    /**
     * 把view配置加入缓存
     *
     * @param info 配置信息
     */
    private void cacheConfig(ViewInfo info) {
        synchronized (viewCache) {
            ViewInfo oldview = viewCache.get(info.viewId);
            // Only a strictly newer startTime replaces a cached view: cached 1000 and incoming
            // 1000 keeps the old entry, incoming 1001 replaces it.
            if (oldview == null || oldview.startTime < info.startTime) {
                viewCache.put(info.viewId, info);
            }
        }
        // The last view added sets the plan's expiry, under the lock CacheLoader iterates with.
        synchronized (planExpireTimes) {
            // Updated even when the view above was not stored, so an older view can still set its
            // plan's expiry.
            planExpireTimes.put(info.viewClass, info.endTime);
        }
    }

    /**
     * 保存配置信息
     *
     * @param planconfigs 配置信息
     */
    private void saveConfigs(List<Pair<String, String>> planconfigs) {
        ThreadManager tm = ServiceManager.getService(ThreadManager.class);
        // Writing runs as a ThreadManager task named save-file, so callers return before the file
        // exists.
        tm.addTask(new CacheSaver(this, planconfigs), "save-file");
    }

    /**
     * Joins lines without their line breaks, which JSON parsing tolerates; on a read error it
     * returns whatever was read so far.
     */
    final String readFile(File f) {
        StringBuilder contents = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String line;
            while ((line = br.readLine()) != null) {
                contents.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return contents.toString();
    }

    /**
     * Both fields are required because viewId keys viewCache and viewClass, the plan id, keys
     * planExpireTimes and the saved file name.
     */
    private boolean isValid(ViewInfo info) {
        if (info.viewClass == null) {
            return false;
        } else if (info.viewId == null) {
            return false;
        }
        return true;
    }

    /**
     * Holder idiom: class initialization creates the single instance, and registers its receiver,
     * on the first getInstance call.
     */
    private static class InstanceHolder {
        public static PlanCache INSTANCE = new PlanCache();
    }

    public static PlanCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PlanCache() {
        registerChangeReceiver();
    }

    private void registerChangeReceiver() {
        try {
            // Ties the single cache to the broadcast, so each completed CacheSaver run triggers a
            // reload; a failed registration is only logged and the cache then works without
            // reloading.
            AppContextHolder.appContext.registerReceiver(new DataChangeReceiver(this),
                    new IntentFilter("action.chameleon.data.change"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取数据并解析成viewinfo加入缓存
    final String parsePlanData(String contents) {
        // Returns the plan id on success, or null when a required key is missing or malformed,
        // since getString and parseLong throw into the catch; views cached before a bad array
        // entry stay cached.
        try {
            String log = new StringBuilder().append("parsePlanData: ").append(contents).toString();
            JSONObject object = new JSONObject(contents);
            String planId = object.getString("plan_id");
            // expire is required, while start_time is optional and defaults to 0.
            long endTime = Long.parseLong(object.getString("expire"));
            if (planId == null) {
                return null;
            }
            long start = 0;
            if (object.has("start_time")) {
                start = Long.parseLong(object.getString("start_time"));
            }
            log = new StringBuilder().append("parsePlanData: planId = ").append(planId).toString();
            JSONArray viewArray = object.getJSONArray("data");
            for (int i = 0; i < viewArray.length(); i++) {
                ViewInfo it = new ViewInfo();
                // Each view takes the plan id as viewClass plus the plan's times before fromJson
                // fills in the rest from its array entry.
                it.viewClass = planId;
                it.endTime = endTime;
                it.startTime = start;
                it.fromJson(viewArray.getJSONObject(i));
                this.cacheConfig(it);
                log = new StringBuilder().append("parsePlanData: addcache: viewid = ").append(it.viewId).toString();
            }
            return planId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasCachedPlans() {
        // Reads the size without the lock; because a reload clears the map before refilling it,
        // this can briefly be false during a reload.
        return viewCache.size() > 0;
    }

    // 在后台线程重新从文件加载缓存
    public void reloadFromDisk() {
        ThreadManager tm = ServiceManager.getService(ThreadManager.class);
        // Each call starts a fresh thread; an overlapping CacheLoader sees the loading flag and
        // returns at once.
        tm.newFreeThread(new CacheLoader(this), "chameleon-load-data").start();
    }

    /**
     * 方法描述：判断是否没有过期
     *
     * @param info 配置
     * @return 是否未过期
     */
    public boolean isNotExpired(ViewInfo info) {
        // Zero means no expiry; otherwise with endTime 5000 the view is live at time 4999 and
        // expired from 5000 on.
        if (info.endTime == 0) {
            return true;
        }
        return info.endTime > System.currentTimeMillis();
    }

    /**
     * 方法描述：添加计划
     */
    public void addPlanData(String newPlanJson) {
        if (newPlanJson == null) {
            return;
        }
        // The raw JSON is saved unchanged under its plan id, and only after it parsed, so
        // unparsable input is never written.
        String planid = parsePlanData(newPlanJson);
        if (planid != null) {
            List<Pair<String, String>> saveData = new ArrayList<>(1);
            saveData.add(new Pair<String, String>(planid, newPlanJson));
            saveConfigs(saveData);
        }
    }

    // 添加view配置信息
    public void addViewConfigs(List<ViewInfo> viewConfigs) {
        if (viewConfigs == null) {
            return;
        }
        HashMap<String, List<ViewInfo>> planSets = new HashMap<>();
        Iterator<ViewInfo> configIter = viewConfigs.iterator();
        while (configIter.hasNext()) {
            ViewInfo config = configIter.next();
            if (!isValid(config)) {
                String log = "addViewConfig: null config :" + config.viewId;
                continue;
            }
            if (config.startTime == 0) {
                // Stamping the current time makes this view newer than cached copies, so
                // cacheConfig replaces them and the saved start_time reflects the change.
                config.startTime = System.currentTimeMillis();
            }
            cacheConfig(config);

            // Grouping by viewClass lets buildPlanConfigs write one file per plan touched by this
            // call.
            List<ViewInfo> planViews = planSets.get(config.viewClass);
            if (planViews == null) {
                planViews = new ArrayList<>();
                planSets.put(config.viewClass, planViews);
            }
            planViews.add(config);
        }
        List<Pair<String, String>> planconfigs = buildPlanConfigs(planSets);
        // An empty list still runs CacheSaver, which sends the change broadcast and so reloads the
        // cache.
        saveConfigs(planconfigs);
    }

    /**
     * 方法描述：获取配置
     *
     * @param viewid viewId
     * @return 配置
     */
    public ViewInfo getViewConfig(String viewid) {
        ViewInfo config;
        synchronized (viewCache) {
            config = viewCache.get(viewid);
        }
        // Expired views stay in the map but callers get null, the same as for an unknown id.
        if (config != null && isNotExpired(config)) {
            return config;
        }
        return null;
    }

    /**
     * 方法描述：获取计划id
     *
     * @param viewId viewId
     * @return 计划id
     */
    public String getPlanId(String viewId) {
        // Goes through getViewConfig, so unknown and expired views both give null.
        ViewInfo config = getViewConfig(viewId);
        if (config != null) {
            return config.viewClass;
        }
        return null;
    }
}
