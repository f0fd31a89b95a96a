/*
 * Fronts two components built from the same Setting and injector. getCurrentComponent picks which
 * one serves calls by asking hasMigratedToRDelivery, which returns false in this class, so
 * mComponent is used unless a subclass overrides it. Two flags read once in the constructor decide
 * whether parameter changes, guid switches and start are mirrored onto rdeliveryComponent. Each
 * operation forwarded to a component is synchronized on the proxy, so those calls run one at a
 * time.
 */
package com.tencent.tab.sdk.core.impl;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;

abstract class TabComponentProxy<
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
                DataRoller>,
        Component extends TabComponent<Setting, DependInjector, ComponentContext, EventType,
                EventManager, DataType, DataKey, Data, ControlInfo, DataStorage, DataFetcher,
                DataRoller, DataManager>> {

    @NonNull
    protected final Component mComponent;

    // Not annotated @NonNull, unlike mComponent; it is called directly whenever mirroring applies.
    protected final Component rdeliveryComponent;
    // Both flags come from RDeliveryHelper for this appId and are read only in the constructor;
    // this class never reads them again.
    protected boolean isRDeliveryDataCheckSwitchOn;
    protected boolean isRDeliveryGraySwitchOn;

    // 创建Component，子类必须实现，不能为null，否则直接崩溃
    @NonNull
    protected abstract Component createComponent(@NonNull Setting setting, @NonNull DependInjector dependInjector);

    protected abstract Component createRDeliveryComponent(Setting setting, DependInjector dependInjector);


    protected void requestShiplyMigrateSwitch() {

    }

    protected boolean hasMigratedToRDelivery() {
        return false;
    }

    // Both components are created before the flags are read.
    protected TabComponentProxy(@NonNull Setting setting,
                                @NonNull DependInjector dependInjector) {
        mComponent = createComponent(setting, dependInjector);
        rdeliveryComponent = createRDeliveryComponent(setting, dependInjector);
        /*
        * 获取rdelivery的开关配置
        */
        Application app = TabContext.getApplication();
        String appId = setting.getAppId();
        isRDeliveryDataCheckSwitchOn = RDeliveryHelper.isShiplyDataCheckSwitchOn(app, appId);
        isRDeliveryGraySwitchOn = RDeliveryHelper.isShiplyGraySwitchOn(app, appId);
        RDeliveryHelper.printInfo(dependInjector.getLogImpl(), "TabComponentProxy", "createTabComponentProxy isPCGOnly:true, isRDeliveryDataCheckSwitchOn = " + isRDeliveryDataCheckSwitchOn + ", isRDeliveryGraySwitchOn = " + isRDeliveryGraySwitchOn);
    }

    // True only when data-check is on and gray is off: (true, false) mirrors, while (true, true)
    // and (false, any) do not.
    private boolean isDataCheckSwitchOnOnly() {
        return isRDeliveryDataCheckSwitchOn && !isRDeliveryGraySwitchOn;
    }

    // 清除缓存数据。
    synchronized void clearAllCache() {
        Component currentComponent = getCurrentComponent();
        currentComponent.clearAllCache();
    }

    protected Component getCurrentComponent() {
        if (hasMigratedToRDelivery()) {
            return rdeliveryComponent;
        } else {
            return mComponent;
        }
    }

    // The rdelivery component gets the same key and value, so its parameter maps follow the
    // current component's. If the current component already is rdeliveryComponent, the same put or
    // remove simply runs twice.
    synchronized void setExtraParam(String key, String value) {
        getCurrentComponent().setExtraParam(key, value);
        if (isDataCheckSwitchOnOnly()) {
            rdeliveryComponent.setExtraParam(key, value);
        }
    }

    synchronized void setModelParam(String key, String value) {
        getCurrentComponent().setModelParam(key, value);
        if (isDataCheckSwitchOnOnly()) {
            rdeliveryComponent.setModelParam(key, value);
        }
    }

    synchronized void setProfiles(String key, String value) {
        getCurrentComponent().setProfiles(key, value);
        if (isDataCheckSwitchOnOnly()) {
            rdeliveryComponent.setProfiles(key, value);
        }
    }

    synchronized void start(@Nullable ITabRefreshListener tabRefreshListener) {
        getCurrentComponent().start(tabRefreshListener);
        // rdeliveryComponent is started with no listener only when the current Setting asks for
        // the migrate-switch request and the data-check-only condition holds.
        // requestShiplyMigrateSwitch runs in that branch whatever the flags are, and does nothing
        // in this class.
        if (getCurrentComponent().mSetting.isNeedRequestShiplyMigrateSwitch()) {
            if (isRDeliveryDataCheckSwitchOn && !isRDeliveryGraySwitchOn) {
                rdeliveryComponent.start(null);
            }
            requestShiplyMigrateSwitch();
        }
    }

    synchronized boolean switchEnvironment(
            @Nullable TabEnvironment targetTabEnvironment,
            @Nullable ITabRefreshListener tabRefreshListener) {
        // Only the current component switches; rdeliveryComponent keeps its environment even when
        // mirroring is on.
        Component currentComponent = getCurrentComponent();
        // 切换测试环境
        return currentComponent.switchEnvironment(targetTabEnvironment, tabRefreshListener);
    }

    synchronized boolean switchGuid(
            @Nullable String targetGuid,
            @Nullable ITabRefreshListener tabRefreshListener) {
        // The mirrored switch runs first and its result is discarded, so the return value reflects
        // only the current component. If the current component is rdeliveryComponent, the second
        // call finds the guid already equal and returns false.
        if (isDataCheckSwitchOnOnly()) {
            rdeliveryComponent.switchGuid(targetGuid, null);
        }
        // 切换用户GUID
        return getCurrentComponent().switchGuid(targetGuid, tabRefreshListener);
    }
}
