/*
 * Collects RcmdReport records in an in-memory queue, uploads them through NotifyDataReporter on
 * ThreadManager tasks, and persists them to ReportDataFileDao on screen-off and destroy. Each add
 * method builds one record whose uploadContext maps a sub id to a "profiles" list of
 * Base64-encoded ReportProfile structs. addNormalReport, addRequestBeginReport and doReport also
 * start an upload, while addNotifyDataResult only queues. While the reporter is fetching, a save
 * is postponed via mNeedSaveNotifyData2Dao, and the upload callback performs it and re-queues
 * failed items.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.GodWill.Value;
import Protocol.GodWill.Value_Bin;
import Protocol.URCMD.RcmdReport;
import Protocol.URCMD.RecommendContext;
import Protocol.URCMD.ReportProfile;

import android.os.SystemClock;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.tencent.qqpimsecure.pushcore.common.Base64;
import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;
import com.tencent.qqpimsecure.pushcore.connect.request.report.IReportDataCallBack;
import com.tencent.qqpimsecure.pushcore.connect.request.report.NotifyDataReporter;
import com.tencent.qqpimsecure.pushcore.connect.request.report.ReportDataFileDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportDataManager {

    private static final String STATISTICS_CATE_ID = "DC_d5e50791-aef5-4510-809c-c025ca07480b";
    /**
     * 触发开始上报的cateID
     */
    private static final String TRIGGER_CATE_ID = "DC_7428222b-2b36-4c4f-aac1-5c9860a293e7";


    /**
     * @hide
     */
    private interface ReportDataManagerHolder {
        ReportDataManager INSTANCE = new ReportDataManager();
    }

    private static final String TAG = "ObviLix_ReportMgr";
    /**
     * Every access locks on the list itself. Both drains copy and clear it inside that lock, so
     * two drains cannot take the same queued item.
     */
    private final ArrayList<RcmdReport> mRcmdReportCache = new ArrayList<RcmdReport>();


    /**
     * Set once the startup load finishes; with mLoadingFlag, set when it is scheduled, it stops
     * later loadDataFromDao calls from scheduling another load.
     */
    private AtomicBoolean mLoadDaoFlag = new AtomicBoolean(false);

    private AtomicBoolean mLoadingFlag = new AtomicBoolean(false);
    /**
     * Marks a save requested while NotifyDataReporter was fetching; cleared by the upload callback
     * or by the next screen-on load.
     */
    private AtomicBoolean mNeedSaveNotifyData2Dao = new AtomicBoolean(false);

    /**
     * Set by the screen-off save task and consumed by the next screen-on load, so a reload from
     * file happens only after such a save ran.
     */
    private AtomicBoolean mForceSaveNotifyDataFlag = new AtomicBoolean(false);

    private long mLastScreenStateChangedTime = -1;

    public static ReportDataManager getInstance() {
        return ReportDataManagerHolder.INSTANCE;
    }

    private ReportDataManager() {

    }

    private void addReportData(RcmdReport data) {
        if (null == data) {
            return;
        }
        synchronized (mRcmdReportCache) {
            mRcmdReportCache.add(data);
        }
    }


    private void forceLoadDataOnScreeOn() {
        ServiceManager.getService(ThreadManager.class).addTask(new Runnable() {
            @Override
            public void run() {
                forceLoadNotifyDataFromDao();
            }
        }, "forceLoadDataOnScreeOn");
    }

    /**
     * If the screen-off save was postponed, the records never left memory, so the pending mark is
     * cleared and nothing is read back. Otherwise the saved records are appended to the queue
     * again.
     */
    private void forceLoadNotifyDataFromDao() {
        if (!mForceSaveNotifyDataFlag.get()) {
            return;
        }
        mForceSaveNotifyDataFlag.set(false);
        if (mNeedSaveNotifyData2Dao.get()) {
            mNeedSaveNotifyData2Dao.set(false);
            return;
        }
        loadNotifyReportDataFormDao();
    }

    private void forceSaveDataOnScreeOff() {
        ServiceManager.getService(ThreadManager.class).addTask(new Runnable() {
            @Override
            public void run() {
                // Set before saving so the screen-on load knows a save was attempted, even when
                // the save itself is postponed.
                mForceSaveNotifyDataFlag.set(true);
                saveReportData2Dao(4);
            }
        }, "forceSaveDataOnScreeOff");

    }

    /**
     * Reads with the same type value, 4, that saveNotifyData2Dao writes with. Null entries and
     * non-RcmdReport entries are dropped.
     */
    private void loadNotifyReportDataFormDao() {
        ArrayList data = ReportDataFileDao.getInstance().loadDataFromDao(4);
        if (null != data) {
            if (!data.isEmpty()) {
                for (Object item : data) {
                    if (null != item && item instanceof RcmdReport) {
                        addReportData((RcmdReport) item);
                    }
                }
            }
        }
    }

    private void saveData2Cache() {
        saveReportData2Dao(4);
    }

    /**
     * Copies and clears the queue under its lock, then writes the file outside it; an empty queue
     * writes nothing.
     */
    private void saveNotifyData2Dao() {
        ArrayList<RcmdReport> data = new ArrayList<RcmdReport>();
        synchronized (mRcmdReportCache) {
            if (mRcmdReportCache.size() <= 0) {
                return;
            }
            data.addAll(mRcmdReportCache);
            mRcmdReportCache.clear();
        }
        ReportDataFileDao.getInstance().saveData(data, 4);
    }

    /**
     * Only rescType 4 is handled. While mIsFetching is true, the save is postponed by setting
     * mNeedSaveNotifyData2Dao; otherwise it runs now and clears that mark.
     */
    private void saveReportData2Dao(int rescType) {
        switch (rescType) {
            case 4:
                if (NotifyDataReporter.getInstance().mIsFetching.get()) {
                    mNeedSaveNotifyData2Dao.set(true);

                } else {
                    mNeedSaveNotifyData2Dao.set(false);
                    saveNotifyData2Dao();

                }
                break;
        }
    }

    private void sendNotifyReportData() {

        // A task that finds the queue empty returns without contacting the reporter.
        ServiceManager.getService(ThreadManager.class).addTask(new Runnable() {
            @Override
            public void run() {
                ArrayList data = new ArrayList<>();
                synchronized (mRcmdReportCache) {
                    if (mRcmdReportCache.size() <= 0) {
                        return;
                    }
                    data.addAll(mRcmdReportCache);
                    mRcmdReportCache.clear();
                }
                NotifyDataReporter.getInstance().startReportRecommendData(data, mReportNotifyDataCallBack);
            }
        }, "sendNotifyReportData");

    }

    /**
     * Records one statistics event under subId and starts an upload at once. For subId 18,
     * "triggerScene" is set from triggerSecene, replacing any entry of that name from profile. If
     * serialization yields no bytes, the record is still queued with an empty "profiles" list.
     */
    public void addNormalReport(int subId, String taskId, String sessionId, int triggerSecene, Map<String, String> profile) {
        RcmdReport rcmdReport = new RcmdReport();
        RecommendContext reportReportContext = new RecommendContext();
        reportReportContext.taskId = taskId;
        reportReportContext.sessionId = sessionId;
        rcmdReport.recommentContext = reportReportContext;
        rcmdReport.timestamp = System.currentTimeMillis() / 1000;
        rcmdReport.reportType = triggerSecene;
        rcmdReport.uploadContext = new HashMap<Integer, Map<String, ArrayList<Value>>>();
        Map<String, ArrayList<Value>> context = new HashMap<String, ArrayList<Value>>();
        ArrayList<Value> values = new ArrayList<Value>();
        ReportProfile reportProfile = new ReportProfile();
        reportProfile.baseCateId = STATISTICS_CATE_ID;
        reportProfile.subId = subId + "";
        if (profile != null && !profile.isEmpty()) {
            reportProfile.profile = new HashMap<String, String>();
            reportProfile.profile.putAll(profile);
        }
        if (subId == 18) {
            if (reportProfile.profile == null) {
                reportProfile.profile = new HashMap<String, String>();
            }
            reportProfile.profile.put("triggerScene", triggerSecene + "");
        }

        Value valProfile = new Value();
        byte[] profileData = JceStructUtil.jceStructToUTF8ByteArray(reportProfile);
        if (null != profileData && profileData.length > 0) {
            valProfile.bin = new Value_Bin();
            valProfile.bin.base64 = Base64.encodeToString(profileData, 0);
            values.add(valProfile);
        }

        context.put("profiles", values);
        rcmdReport.uploadContext.put(subId, context);
        addReportData(rcmdReport);
        sendNotifyReportData();

    }

    /**
     * Queues a result for one notified item without starting an upload; it leaves with the next
     * upload started elsewhere or is saved on screen-off or destroy. A null ccData records
     * nothing. For subId 17, "triggerScene" is set from reportType.
     */
    public void addNotifyDataResult(int subId, String sessionId, String taskId, String itemId, byte[] ccData, int reportType, Map<String, String> profile) {
        if (ccData == null) {
            return;
        }
        RcmdReport rcmdReport = new RcmdReport();
        RecommendContext reportReportContext = new RecommendContext();
        reportReportContext.context = ccData;
        reportReportContext.sessionId = sessionId;
        reportReportContext.taskId = taskId;
        rcmdReport.recommentContext = reportReportContext;
        rcmdReport.timestamp = System.currentTimeMillis() / 1000;
        rcmdReport.reportType = reportType;
        rcmdReport.uploadContext = new HashMap<Integer, Map<String, ArrayList<Value>>>();
        Map<String, ArrayList<Value>> context = new HashMap<String, ArrayList<Value>>();
        ArrayList<Value> values = new ArrayList<Value>();
        Value idValue = new Value();
        idValue.str_ = itemId;
        values.add(idValue);
        context.put("item_id", values);

        // A fresh list is needed because the previous one now belongs to the "item_id" entry.
        values = new ArrayList<Value>();
        ReportProfile reportProfile = new ReportProfile();
        reportProfile.baseCateId = STATISTICS_CATE_ID;
        reportProfile.subId = subId + "";
        if (profile != null && !profile.isEmpty()) {
            reportProfile.profile = new HashMap<String, String>();
            reportProfile.profile.putAll(profile);
        }
        if (subId == 17) {
            if (reportProfile.profile == null) {
                reportProfile.profile = new HashMap<String, String>();
            }
            reportProfile.profile.put("triggerScene", reportType + "");
        }

        Value value = new Value();
        byte[] data = JceStructUtil.jceStructToUTF8ByteArray(reportProfile);
        if (null != data && data.length > 0) {
            value.bin = new Value_Bin();
            value.bin.base64 = Base64.encodeToString(data, 0);
            values.add(value);
        }

        context.put("profiles", values);
        rcmdReport.uploadContext.put(subId, context);
        addReportData(rcmdReport);
    }

    /**
     * 上报开始请求的触发数据
     */
    public void addRequestBeginReport(String sessionId, int reportType, int bid) {
        // Two profiles go into one record under sub id 4: a trigger profile keyed by bid, then a
        // statistics profile carrying reportType as "triggerScene". For bid 7 and reportType 2,
        // the first gets subId "7" and id "7", and the second gets triggerScene "2".
        RcmdReport rcmdReport = new RcmdReport();
        RecommendContext reportReportContext = new RecommendContext();
        reportReportContext.sessionId = sessionId;
        rcmdReport.recommentContext = reportReportContext;
        rcmdReport.timestamp = System.currentTimeMillis() / 1000;
        rcmdReport.reportType = reportType;
        rcmdReport.uploadContext = new HashMap<Integer, Map<String, ArrayList<Value>>>();
        Map<String, ArrayList<Value>> context = new HashMap<String, ArrayList<Value>>();
        ArrayList<Value> values = new ArrayList<Value>();
        ReportProfile triggerProfile = new ReportProfile();
        triggerProfile.baseCateId = TRIGGER_CATE_ID;
        triggerProfile.subId = bid + "";
        triggerProfile.profile = new HashMap<String, String>();
        triggerProfile.profile.put("id", bid + "");
        byte[] triggerData = JceStructUtil.jceStructToUTF8ByteArray(triggerProfile);
        Value triggerValues = new Value();
        if (null != triggerData && triggerData.length > 0) {
            triggerValues.bin = new Value_Bin();
            triggerValues.bin.base64 = Base64.encodeToString(triggerData, 0);
            values.add(triggerValues);
        }

        ReportProfile typeProfile = new ReportProfile();
        typeProfile.baseCateId = STATISTICS_CATE_ID;
        typeProfile.subId = 4 + "";
        typeProfile.profile = new HashMap<String, String>();
        typeProfile.profile.put("triggerScene", reportType + "");

        Value typeValue = new Value();
        byte[] typeData = JceStructUtil.jceStructToUTF8ByteArray(typeProfile);
        if (null != typeData && typeData.length > 0) {
            typeValue.bin = new Value_Bin();
            typeValue.bin.base64 = Base64.encodeToString(typeData, 0);
            values.add(typeValue);
        }

        context.put("profiles", values);
        rcmdReport.uploadContext.put(4, context);
        addReportData(rcmdReport);
        sendNotifyReportData();
    }

    public void doReport() {
        sendNotifyReportData();
    }

    /**
     * Returns the milliseconds since the previous call and restarts the clock; the first call only
     * records the time and returns -1. Screen-on and screen-off share it, so it measures how long
     * the previous state lasted: a screen-off 3000 ms after a screen-on yields 3000.
     */
    public long getStateDuration() {
        long result = -1;
        if (mLastScreenStateChangedTime <= 0) {
            mLastScreenStateChangedTime = SystemClock.uptimeMillis();
        } else {
            result = SystemClock.uptimeMillis() - mLastScreenStateChangedTime;
            mLastScreenStateChangedTime = SystemClock.uptimeMillis();
        }
        return result;
    }

    /**
     * Queues a background read of saved records and returns at once if one was already scheduled.
     * mLoadingFlag is never cleared.
     */
    public void loadDataFromDao() {
        if (mLoadDaoFlag.get() || mLoadingFlag.get()) {
            return;
        }
        mLoadingFlag.set(true);
        ServiceManager.getService(ThreadManager.class).addTask(new Runnable() {
            @Override
            public void run() {
                loadNotifyReportDataFormDao();
                mLoadDaoFlag.set(true);
            }
        }, "loadDataFromDao");

    }

    public void onDestory() {
        saveData2Cache();
    }

    /**
     * Skips the save when the screen state lasted 5000 ms or less, unless this is the first screen
     * event.
     */
    public void onScreenOff() {
        long dur = getStateDuration();
        if(dur == -1 || dur > 5000){
            forceSaveDataOnScreeOff();
        }
    }

    public void onScreenOn() {
        long dur = getStateDuration();
        if(dur == -1 || dur > 5000) {
            forceLoadDataOnScreeOn();
        } else if(mForceSaveNotifyDataFlag.get()){
            forceLoadDataOnScreeOn();
        }
    }

    /**
     * On a non-zero errorCode, returned items are re-queued for the next upload. Any save
     * postponed during the fetch then runs, writing both re-queued and newly added records.
     */
    private final IReportDataCallBack mReportNotifyDataCallBack = new IReportDataCallBack() {
        @Override
        public void onFinish(int errorCode, ArrayList unUploadList) {
            if (errorCode != 0) {
                for (Object item : unUploadList) {
                    if (null != item && item instanceof RcmdReport) {
                        addReportData((RcmdReport) item);
                    }
                }
            }
            if (mNeedSaveNotifyData2Dao.get()) {
                mNeedSaveNotifyData2Dao.set(false);
                saveNotifyData2Dao();
            }
        }
    };

}
