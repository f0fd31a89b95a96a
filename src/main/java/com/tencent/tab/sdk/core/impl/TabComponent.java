/*
 * Runs one data component whose DataManager can be replaced at runtime by switching the
 * environment or the user guid. The constructor deep-copies the Setting, then builds a
 * ComponentContext, which owns the EventManager, and a first DataManager from it. Later switches
 * keep the same context and EventManager: they push the new Setting into them and build a fresh
 * DataManager. A read/write lock guards the mDataManager reference, and an atomic flag set by
 * start decides whether a manager built by a later switch starts at once.
 */
package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.injector.log.ITabLog;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The type parameters tie every collaborator to the same Setting, injector, event and data types,
 * so a concrete subclass fixes them all together and createComponentContext and createDataManager
 * must return matching instances.
 */
abstract class TabComponent<
        Setting extends TabComponentSetting,
        DependInjector extends TabDependInjector,
        ComponentContext extends TabComponentContext<
                Setting,
                DependInjector,
                EventType,
                EventManager,
                DataType,
                DataKey,
                Data>,
        EventType extends Enum<EventType>,
        EventManager extends TabEventManager<Setting, DependInjector, EventType>,
        DataType extends Enum<DataType>,
        DataKey,
        Data,
        ControlInfo,
        DataStorage extends TabDataStorage<
                Setting,
                DependInjector,
                ComponentContext,
                EventType,
                EventManager,
                DataType,
                DataKey,
                Data,
                ControlInfo>,
        DataFetcher extends TabDataFetcher<
                Setting,
                DependInjector,
                ComponentContext,
                EventType,
                EventManager,
                DataType,
                DataKey,
                Data,
                ControlInfo>,
        DataRoller extends TabDataRoller<
                Setting,
                DependInjector,
                ComponentContext,
                EventType,
                EventManager,
                DataType,
                DataKey,
                Data>,
        DataManager extends TabDataManager<
                Setting,
                DependInjector,
                ComponentContext,
                EventType,
                EventManager,
                DataType,
                DataKey,
                Data,
                ControlInfo,
                DataStorage,
                DataFetcher,
                DataRoller>> {

    // ======================== 必备初始化参数开始 ========================
    @NonNull
    protected DependInjector mDependInjector = null;
    // May be null; logI then returns without logging, so a missing logger never stops a call.
    @Nullable
    protected ITabLog mLogImpl = null;
    // ======================== 必备初始化参数结束 ========================
    // ======================== 允许使用开关开始 ========================
    @NonNull
    private AtomicBoolean mIsAllowStartUse = null;
    // ======================== 允许使用开关结束 ========================
    // ======================== 核心成员变量开始 ========================
    @NonNull
    private ComponentContext mComponentContext = null;
    // Taken from the context once in the constructor and never replaced; switches change its
    // Setting through the context instead of creating a new EventManager.
    @NonNull
    private EventManager mEventManager = null;
    // ======================== 核心成员变量结束 ========================
    // ======================== 数据管理相关开始 ========================
    @NonNull
    protected Setting mSetting;
    // Replaced only inside switchEnvironment and switchGuid while the write lock is held, and the
    // old manager is stopped first.
    @NonNull
    private DataManager mDataManager;
    // Both locks come from one ReentrantReadWriteLock, which lets the thread holding the write
    // lock also take the read lock. That is why start can call getDataManager while holding the
    // write lock without blocking itself.
    @NonNull
    private ReentrantReadWriteLock.ReadLock mDataManagerReadLock = null;
    @NonNull
    private ReentrantReadWriteLock.WriteLock mDataManagerWriteLock = null;
    // ======================== 数据管理相关结束 ========================

    // ======================== 接口开始 ========================
    // 构造函数
    protected TabComponent() {
    }

    // Order matters here: mSetting must already be the deep copy when createComponentContext and
    // createDataManager read it, mLogImpl is set before anything can log, and the DataManager is
    // built last because it takes the finished context.
    protected TabComponent(
            @NonNull Setting setting,
            @NonNull DependInjector dependInjector) {
        // ======================== 必备初始化参数开始 ========================
        mSetting = deepCopySetting(setting);
        mDependInjector = dependInjector;
        mLogImpl = mDependInjector.getLogImpl();
        // ======================== 必备初始化参数结束 ========================
        // ======================== 允许使用开关开始 ========================
        mIsAllowStartUse = new AtomicBoolean(false);
        // ======================== 允许使用开关结束 ========================
        // ======================== 核心成员变量开始 ========================
        mComponentContext = createComponentContext(mSetting, mDependInjector);
        mEventManager = mComponentContext.getEventManager();
        // ======================== 核心成员变量结束 ========================
        // ======================== 数据管理相关开始 ========================
        mDataManager = createDataManager(mSetting, mDependInjector, mComponentContext);
        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        mDataManagerReadLock = readWriteLock.readLock();
        mDataManagerWriteLock = readWriteLock.writeLock();
        // ======================== 数据管理相关结束 ========================
    }

    // 获取日志TAG
    @NonNull
    protected abstract String getLogTag();

    // 深拷贝Setting对象，在构造函数中使用
    @NonNull
    protected abstract Setting deepCopySetting(@NonNull Setting setting);

    // 浅拷贝Setting对象，使用目标环境对象修改拷贝的Setting对象，向上层返回修改之后的拷贝对象。
    @NonNull
    protected abstract Setting shadowCopySettingByEnvironment(
            @NonNull Setting setting,
            @Nullable TabEnvironment targetTabEnvironment);

    @NonNull
    protected abstract Setting shadowCopySettingByGuid(
            @NonNull Setting setting,
            @Nullable String targetGuid);

    @NonNull
    protected abstract ComponentContext createComponentContext(
            @NonNull Setting setting,
            @NonNull DependInjector dependInjector);

    // 根据不同的数据区分新建相应的数据管理类实现，子类必须实现，不能为null，否则直接崩溃
    @NonNull
    protected abstract DataManager createDataManager(
            @NonNull Setting setting,
            @NonNull DependInjector dependInjector,
            @NonNull ComponentContext componentContext);

    // 清除缓存数据。
    synchronized void clearAllCache() {
        // The read lock covers only fetching the reference; dataManager.clearAllCache runs after
        // it is released, on whichever manager was current at that moment.
        DataManager dataManager = getDataManager();
        dataManager.clearAllCache();
    }

    // 给tab网关数据设置外部参数。
    public synchronized void setExtraParam(String key, String value) {
        // Edits the current Setting's map in place. A null map or an empty or null key ignores the
        // call, and a null value removes the key. For example, setExtraParam("channel", null)
        // drops "channel", while setExtraParam("", "x") does nothing.
        Map<String, String> extraParams = mSetting.getExtraParams();
        if (extraParams == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            extraParams.remove(key);
            return;
        }
        extraParams.put(key, value);
    }

    // 给tab网关数据设置机型参数
    public synchronized void setModelParam(String key, String value) {
        // Same rules as setExtraParam, applied to the model-parameter map.
        Map<String, String> modelParams = mSetting.getModelParams();
        if (modelParams == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            modelParams.remove(key);
            return;
        }
        modelParams.put(key, value);
    }

    public synchronized void setProfiles(String key, String value) {
        // Same rules again, applied to the profiles map.
        Map<String, String> profiles = mSetting.getProfiles();
        if (profiles == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            profiles.remove(key);
            return;
        }
        profiles.put(key, value);
    }

    // 激活SDK使用
    public void start(@Nullable ITabRefreshListener tabRefreshListener) {
        // The flag is never cleared in this class, so once start has run, every later switch
        // starts its new manager with the listener passed to that switch.
        logI("start-----set true start");
        // 允许使用
        mIsAllowStartUse.set(true);
        logI("start-----set true end");
        // The write lock, under which the switches also call startUse, keeps a switch from running
        // between fetching the manager and starting it. A switch that completes afterwards starts
        // its new manager because the flag is already true.
        mDataManagerWriteLock.lock();
        try {
            DataManager currentDataManager = getDataManager();
            currentDataManager.startUse(tabRefreshListener);
        } finally {
            mDataManagerWriteLock.unlock();
        }
        logI("start-----finish");
    }

    // 切换测试环境
    public boolean switchEnvironment(
            @Nullable TabEnvironment targetTabEnvironment,
            @Nullable ITabRefreshListener tabRefreshListener) {
        //获取写锁
        mDataManagerWriteLock.lock();
        try {
            // The target's copy, not the caller's argument, is what gets compared, logged and
            // handed to shadowCopySettingByEnvironment.
            TabEnvironment currentTabEnvironment = TabEnvironment.deepCopy(mSetting.getEnvironment());
            TabEnvironment finalTargetTabEnvironment = TabEnvironment.deepCopy(targetTabEnvironment);
            // 新旧环境相同，不做切换操作
            if (currentTabEnvironment.equals(finalTargetTabEnvironment)) {
                logI("switchEnvironment-----environment equals"
                        + ", finalTargetEnvironment = "
                        + finalTargetTabEnvironment);
                return false;
            }
            // 旧环境
            // 停止使用
            mDataManager.stopUse();
            // 切换环境
            Setting newSetting = shadowCopySettingByEnvironment(mSetting, finalTargetTabEnvironment);
            // The context, and through it the EventManager, gets the new Setting before
            // createDataManager runs, so the new manager is built against the updated context.
            // mSetting and mDataManager are assigned only after creation returns.
            mComponentContext.updateSetting(newSetting);
            DataManager newDataManager = createDataManager(newSetting, mDependInjector, mComponentContext);
            mSetting = newSetting;
            mDataManager = newDataManager;
            // 新环境
            // 如果SDK置于使用状态
            if (mIsAllowStartUse.get()) {
                // 激活SDK使用
                mDataManager.startUse(tabRefreshListener);
                logI("switchEnvironment-----startUse"
                        + ", finalTargetEnvironment = "
                        + finalTargetTabEnvironment);
            }
            logI("switchEnvironment-----finish"
                    + ", finalTargetEnvironment = "
                    + finalTargetTabEnvironment);

            return true;
        } finally {
            //释放写锁
            mDataManagerWriteLock.unlock();
        }
    }

    // 切换用户GUID
    public boolean switchGuid(
            @Nullable String targetGuid,
            @Nullable ITabRefreshListener tabRefreshListener) {
        //获取写锁
        mDataManagerWriteLock.lock();
        try {
            // Both guids pass through the same TabUtils.getTextWithCheckEmpty call with the same
            // fallback, and the target value that comes out is the one stored by
            // shadowCopySettingByGuid.
            String currentGuid = TabUtils.getTextWithCheckEmpty(mSetting.getGuid(), "");
            String finalTargetGuid = TabUtils.getTextWithCheckEmpty(targetGuid, "");
            if (currentGuid.equals(finalTargetGuid)) {
                logI("switchGuid-----guid equals"
                        + ", finalTargetGuid = "
                        + finalTargetGuid);
                return false;
            }
            // 旧guid
            // 停止使用
            mDataManager.stopUse();
            // 切换guid
            Setting newSetting = shadowCopySettingByGuid(mSetting, finalTargetGuid);
            mComponentContext.updateSetting(newSetting);
            DataManager newDataManager = createDataManager(newSetting, mDependInjector, mComponentContext);
            mSetting = newSetting;
            mDataManager = newDataManager;
            // 新guid
            // 如果SDK置于使用状态
            if (mIsAllowStartUse.get()) {
                // 激活SDK使用
                mDataManager.startUse(tabRefreshListener);
                logI("switchGuid-----startUse"
                        + ", finalTargetGuid = "
                        + finalTargetGuid);
            }
            logI("switchGuid-----finish"
                    + ", finalTargetGuid = "
                    + finalTargetGuid);

            return true;
        } finally {
            //释放写锁
            mDataManagerWriteLock.unlock();
        }
    }
    // ======================== 接口结束 ========================

    // ======================== 内部实现开始 ========================
    // 获取DataManager，会加读锁
    @NonNull
    protected DataManager getDataManager() {
        // The lock spans only the field read, so a caller waits while a switch holds the write
        // lock. The returned manager can still be replaced right after the lock is released.
        mDataManagerReadLock.lock();
        try {
            return mDataManager;
        } finally {
            mDataManagerReadLock.unlock();
        }
    }

    // 获得EventManager
    @NonNull
    protected EventManager getEventManager() {
        // No lock is needed because this field is assigned once in the constructor.
        return mEventManager;
    }

    // INFO级别日志
    protected void logI(String subLog) {
        // Reads mSetting once into a local so that environment, appId, sceneId and guid all come
        // from the same Setting, even if a switch replaces it during the call.
        ITabLog tabLog = mLogImpl;
        if (tabLog == null) {
            return;
        }
        Setting setting = mSetting;
        TabEnvironment environment = setting.getEnvironment();
        String appId = setting.getAppId();
        String sceneId = setting.getSceneId();
        String guid = setting.getGuid();
        tabLog.i(getLogTag(), TabUtils.buildLogContent(environment, appId, sceneId, guid, subLog));
    }
    // ======================== 内部实现结束 ========================
}
