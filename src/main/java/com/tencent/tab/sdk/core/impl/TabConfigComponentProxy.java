/*
 * Front object for ITabConfig that decides which config component serves each call. The
 * TabComponentProxy base exposes mComponent and rdeliveryComponent, and the two factory overrides
 * here supply a TabConfigComponent and an RDeliveryConfigComponent. Every ITabConfig method looks
 * up getCurrentComponent afresh and forwards the call to it. The constructor adds a
 * ConfigDataChecker over both components when the RDelivery gray switch is off but its data-check
 * switch is on, then logs both switch values. hasMigratedToRDelivery reports the gray switch.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.api.ITabConfig;
import com.tencent.tab.sdk.core.export.listener.ITabConfigEventListener;
import com.tencent.tab.sdk.core.export.listener.ITabConfigInfoListener;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TabConfigComponentProxy extends TabComponentProxy<
        TabConfigComponentSetting,
        TabDependInjector,
        TabConfigComponentContext,
        TabConfigEventType,
        TabConfigEventManager,
        TabConfigDataType,
        String,
        TabConfigInfo,
        TabConfigControlInfo,
        TabConfigDataStorage,
        TabConfigDataFetcher,
        TabConfigDataRoller,
        TabConfigDataManager,
        TabConfigComponent>
        implements ITabConfig {

    /**
     * Stays null unless the constructor's switch check passes.
     */
    private ConfigDataChecker configDataChecker;


    TabConfigComponentProxy(@NonNull TabConfigComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        super(setting, dependInjector);
        // The switches are inherited fields read right after super(...) returns, so whatever they
        // hold at that point decides the outcome. With gray false and data check true a checker is
        // created; any other combination creates none.
        if (!isRDeliveryGraySwitchOn && isRDeliveryDataCheckSwitchOn) {
            // The cast matches what createRDeliveryComponent returns, an RDeliveryConfigComponent.
            configDataChecker = new ConfigDataChecker(setting, dependInjector, mComponent, (RDeliveryConfigComponent) rdeliveryComponent);
        }

        RDeliveryHelper.printInfo(dependInjector.getLogImpl(), "TabConfigComponentProxy", "isRDeliveryGraySwitchOn = " + isRDeliveryGraySwitchOn + ",isRDeliveryDataCheckSwitchOn = " + isRDeliveryDataCheckSwitchOn);
    }

    @Override
    protected boolean hasMigratedToRDelivery() {
        return isRDeliveryGraySwitchOn;
    }

    @Override
    protected void requestShiplyMigrateSwitch() {
        // No request is made while rdeliveryComponent is null.
        if (rdeliveryComponent != null) {
            ((RDeliveryConfigComponent) rdeliveryComponent).requestShiplyMigrateSwitch();
        }
    }


    @NonNull
    @Override
    protected TabConfigComponent createComponent(@NonNull TabConfigComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        return new TabConfigComponent(setting, dependInjector);
    }

    @Override
    protected RDeliveryConfigComponent createRDeliveryComponent(TabConfigComponentSetting setting, TabDependInjector dependInjector) {
        return new RDeliveryConfigComponent(setting, dependInjector);
    }

    @Override
    public void addConfigEventListener(ITabConfigEventListener listener) {
        // Listeners are attached to whichever component is current at this moment, and removal
        // likewise goes to the component current at removal time.
        getCurrentComponent().addConfigEventListener(listener);
    }

    @Override
    public void removeConfigEventListener(ITabConfigEventListener listener) {
        getCurrentComponent().removeConfigEventListener(listener);
    }

    @Override
    public void addConfigInfoListener(String key, ITabConfigInfoListener listener) {
        getCurrentComponent().addConfigInfoListener(key, listener);
    }

    @Override
    public void removeConfigInfoListener(String key, ITabConfigInfoListener listener) {
        getCurrentComponent().removeConfigInfoListener(key, listener);
    }

    @NonNull
    @Override
    public Set<String> allKeys() throws JSONException {
        // The JSONException declared by allKeys passes through unchanged.
        TabConfigComponent component = getCurrentComponent();
        return component.allKeys();
    }

    @Override
    public boolean getBoolByKey(@NonNull String key) {
        // Reads, refresh and reportExpose resolve the current component on every call, so a change
        // of current component takes effect from the next call.
        return getCurrentComponent().getBoolByKey(key);
    }

    @Nullable
    @Override
    public byte[] getBytesByKey(@NonNull String key) {
        return getCurrentComponent().getBytesByKey(key);
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key) {
        return getCurrentComponent().getConfigInfoByKey(key);
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key, boolean fromDisk) {
        return getCurrentComponent().getConfigInfoByKey(key, fromDisk);
    }

    @Override
    public double getDoubleByKey(@NonNull String key) {
        return getCurrentComponent().getDoubleByKey(key);
    }

    @Override
    public float getFloatByKey(@NonNull String key) {
        return getCurrentComponent().getFloatByKey(key);
    }

    @Override
    public int getIntByKey(@NonNull String key) {
        return getCurrentComponent().getIntByKey(key);
    }

    @Nullable
    @Override
    public JSONArray getJSONArrayByKey(@NonNull String key) {
        return getCurrentComponent().getJSONArrayByKey(key);
    }

    @Nullable
    @Override
    public JSONObject getJSONObjectByKey(@NonNull String key) {
        return getCurrentComponent().getJSONObjectByKey(key);
    }

    @Override
    public long getLongByKey(@NonNull String key) {
        return getCurrentComponent().getLongByKey(key);
    }

    @Nullable
    @Override
    public String getStringByKey(@NonNull String key) {
        return getCurrentComponent().getStringByKey(key);
    }

    @Override
    public void refresh(@Nullable ITabRefreshListener listener) {
        getCurrentComponent().refresh(listener);
    }

    @Override
    public boolean reportExpose(@NonNull TabConfigInfo tabConfigInfo) {
        return getCurrentComponent().reportExpose(tabConfigInfo);
    }
}
