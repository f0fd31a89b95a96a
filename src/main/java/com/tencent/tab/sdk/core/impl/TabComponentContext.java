/*
 * Holds the state a component keeps across its data managers: the current Setting, an EventManager
 * created once from the first Setting, and per-DataType maps of data keyed by DataKey. The
 * constructor gives the outer EnumMap one empty HashMap for every enum constant, and after that
 * the EnumMap is only read. One read/write lock guards the inner maps. TabComponent keeps the same
 * context through environment and guid switches and pushes each new Setting through updateSetting,
 * so the stored data stays in place across those switches.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.injector.log.ITabLog;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class TabComponentContext<
        Setting extends TabComponentSetting,
        DependInjector extends TabDependInjector,
        EventType extends Enum<EventType>,
        EventManager extends TabEventManager<Setting, DependInjector, EventType>,
        DataType extends Enum<DataType>,
        DataKey,
        Data> {
    // ======================== 必备初始化参数开始 ========================
    @NonNull
    private Setting mSetting;
    @NonNull
    private final DependInjector mDependInjector;
    @Nullable
    private final ITabLog mLogImpl;
    // ======================== 必备初始化参数结束 ========================

    // ======================== EventManager开始 ========================
    @NonNull
    private final EventManager mEventManager;
    // ======================== EventManager结束 ========================

    // ======================== FixedAfterHitDataManager开始 ========================
    // 不变元素数据类型共有类对象
    @NonNull
    private final Class<DataType> mFixedAfterHitDataTypeClass;
    /**
     * Filled in the constructor with every constant of mFixedAfterHitDataTypeClass, so a lookup
     * with any non-null DataType finds a map.
     */
    @NonNull
    private final EnumMap<DataType, HashMap<DataKey, Data>> mFixedAfterHitDataTypeMap;
    /**
     * Guards only the inner HashMaps; the EnumMap itself is read without it because nothing
     * modifies it after construction.
     */
    @NonNull
    private final ReentrantReadWriteLock.ReadLock mFixedAfterHitDataMapReadLock;
    @NonNull
    private final ReentrantReadWriteLock.WriteLock mFixedAfterHitDataMapWriteLock;
    // ======================== FixedAfterHitDataManager结束 ========================

    // ======================== 接口开始 ========================
    protected TabComponentContext(
            @NonNull Setting setting,
            @NonNull DependInjector dependInjector) {
        // ======================== 必备初始化参数开始 ========================
        mSetting = setting;
        mDependInjector = dependInjector;
        mLogImpl = mDependInjector.getLogImpl();
        // ======================== 必备初始化参数结束 ========================
        // ======================== EventManager开始 ========================
        mEventManager = createEventManager(mSetting, mDependInjector);
        // ======================== EventManager结束 ========================
        // ======================== FixedAfterHitDataManager开始 ========================
        mFixedAfterHitDataTypeClass = getFixedAfterHitDataTypeClass();
        // The EnumMap needs the enum class, so getFixedAfterHitDataTypeClass runs first.
        // createFixedAfterHitDataTypeMap runs last because it needs both the class and the map.
        mFixedAfterHitDataTypeMap = new EnumMap<>(mFixedAfterHitDataTypeClass);
        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        mFixedAfterHitDataMapReadLock = readWriteLock.readLock();
        mFixedAfterHitDataMapWriteLock = readWriteLock.writeLock();
        createFixedAfterHitDataTypeMap();
        // ======================== FixedAfterHitDataManager结束 ========================
    }
    // ======================== 接口结束 ========================

    // ======================== 内部实现开始 ========================

    // 获取FixedAfterHitDatas数据类型共有类对象，子类必须实现，不能为null，否则直接崩溃
    @NonNull
    protected abstract Class<DataType> getFixedAfterHitDataTypeClass();

    // 创建EventManager，子类必须实现，不能为null，否则直接崩溃
    @NonNull
    protected abstract EventManager createEventManager(
            @NonNull Setting setting,
            @NonNull DependInjector dependInjector);

    // 获取日志TAG
    @NonNull
    protected abstract String getLogTag();

    // 判断DataKey有效性
    protected abstract boolean isDataKeyValid(DataKey dataKey);

    // 创建FixedAfterHitDataTypeMap
    private void createFixedAfterHitDataTypeMap() {
        // EnumSet.allOf lists each constant once. An enum with no constants leaves the map empty,
        // and every later lookup then returns null and logs.
        Set<DataType> dataTypes = EnumSet.allOf(mFixedAfterHitDataTypeClass);
        if (dataTypes == null || dataTypes.isEmpty()) {
            logI("createFixedAfterHitDataTypeMap-----dataTypes empty");
            return;
        }
        for (DataType dataType : dataTypes) {
            if (dataType == null) {
                logI("createFixedAfterHitDataTypeMap-----dataType null");
                continue;
            }
            mFixedAfterHitDataTypeMap.put(dataType, new HashMap<>());
        }
    }

    // 获取FixedAfterHitDataMap
    private HashMap<DataKey, Data> getFixedAfterHitDataMap(DataType dataType) {
        // A null type yields null, which every caller treats as a missing map and handles by
        // logging and returning.
        if (dataType == null) {
            return null;
        }
        return mFixedAfterHitDataTypeMap.get(dataType);
    }
    // ======================== 内部实现结束 ========================

    // ======================== 回调发送开始 ========================
    // 获得EventManager
    @NonNull
    public EventManager getEventManager() {
        return mEventManager;
    }
    // ======================== 回调发送结束 ========================

    // ======================== 不变元素数据开始 ========================
    @Nullable
    Data getFixedAfterHitData(DataType dataType, DataKey dataKey) {
        // An invalid key, a null type, an absent key and a key stored with null Data all give
        // null. Use isContainsFixedAfterHitData to tell a stored null apart from a missing entry.
        if (!isDataKeyValid(dataKey)) {
            return null;
        }
        HashMap<DataKey, Data> fixedAfterHitDataMap = getFixedAfterHitDataMap(dataType);
        if (fixedAfterHitDataMap == null) {
            logI("getFixedAfterHitData-----fixedAfterHitDataMap null");
            return null;
        }
        mFixedAfterHitDataMapReadLock.lock();
        try {
            return fixedAfterHitDataMap.get(dataKey);
        } finally {
            mFixedAfterHitDataMapReadLock.unlock();
        }
    }

    boolean isContainsFixedAfterHitData(DataType dataType, DataKey dataKey) {
        if (!isDataKeyValid(dataKey)) {
            return false;
        }
        HashMap<DataKey, Data> fixedAfterHitDataMap = getFixedAfterHitDataMap(dataType);
        if (fixedAfterHitDataMap == null) {
            logI("isContainsFixedAfterHitKey-----fixedAfterHitDataMap null");
            return false;
        }
        mFixedAfterHitDataMapReadLock.lock();
        try {
            return fixedAfterHitDataMap.containsKey(dataKey);
        } finally {
            mFixedAfterHitDataMapReadLock.unlock();
        }
    }

    /**
     * Invalid keys and null types are dropped, and only the null-map case logs. An existing key is
     * overwritten, and null Data is stored as an ordinary value.
     */
    void putFixedAfterHitData(DataType dataType, DataKey dataKey, Data data) {
        if (!isDataKeyValid(dataKey)) {
            return;
        }
        HashMap<DataKey, Data> fixedAfterHitDataMap = getFixedAfterHitDataMap(dataType);
        if (fixedAfterHitDataMap == null) {
            logI("putFixedAfterHitData-----fixedAfterHitDataMap null");
            return;
        }
        mFixedAfterHitDataMapWriteLock.lock();
        try {
            fixedAfterHitDataMap.put(dataKey, data);
        } finally {
            mFixedAfterHitDataMapWriteLock.unlock();
        }
    }
    // ======================== 不变元素数据结束 ========================

    // ======================== Setting更新开始 ========================
    void updateSetting(@NonNull Setting newSetting) {
        // Only the EventManager is passed the new Setting here. logI reads mSetting, so log lines
        // show the new environment and guid from this call on.
        mSetting = newSetting;
        // 其他所有内容，在这里更新Setting
        mEventManager.updateSetting(mSetting);
        logI("updateSetting-----finish");
    }
    // ======================== Setting更新结束 ========================

    // ======================== 日志打印开始 ========================
    // INFO级别日志
    protected void logI(String subLog) {
        // Same snapshot pattern as the component: mSetting is read once so that all four logged
        // fields belong to one Setting.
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

    // ======================== 日志打印结束 ========================
}
