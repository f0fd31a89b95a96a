/*
 * Config version of the generic TabComponent: it binds the type parameters to the config setting,
 * context, event, data and storage classes and implements ITabConfig on top of them. The factory
 * overrides create a TabConfigComponentContext and a TabConfigDataManager from the setting and
 * injector. The copy overrides delegate to a fresh TabConfigComponentSetting.Builder. Each public
 * ITabConfig call is a one-line forward. Listener registration goes to the manager from
 * getEventManager, while value reads, refresh and exposure reporting go to the manager from
 * getDataManager.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.api.ITabConfig;
import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.listener.ITabConfigEventListener;
import com.tencent.tab.sdk.core.export.listener.ITabConfigInfoListener;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TabConfigComponent extends TabComponent<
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
        TabConfigDataManager>
        implements ITabConfig {

    private static final String TAG = "TabConfigComponent";

    public TabConfigComponent(@NonNull TabConfigComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        super(setting, dependInjector);
    }

    /**
     * Unlike the public constructor, this passes no setting or injector to the base class; being
     * protected, it is reachable only from subclasses and this package.
     */
    protected TabConfigComponent() {
    }

    @NonNull
    @Override
    protected TabConfigComponentContext createComponentContext(@NonNull final TabConfigComponentSetting setting,
                                                               @NonNull final TabDependInjector dependInjector) {
        // Returns a new context for the given setting and injector; the data manager factory below
        // takes a context of this type as its third parameter.
        return new TabConfigComponentContext(setting, dependInjector);
    }

    @NonNull
    @Override
    protected TabConfigDataManager createDataManager(@NonNull final TabConfigComponentSetting setting,
                                                     @NonNull final TabDependInjector dependInjector,
                                                     @NonNull final TabConfigComponentContext context) {
        return new TabConfigDataManager(setting, dependInjector, context);
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }

    @NonNull
    @Override
    protected TabConfigComponentSetting deepCopySetting(@NonNull final TabConfigComponentSetting setting) {
        // A new builder is created only to reach deepCopy. The two shadow-copy overrides below
        // follow the same pattern and pass along either the replacement environment or the
        // replacement guid with the source setting.
        return new TabConfigComponentSetting.Builder().deepCopy(setting);
    }

    @NonNull
    @Override
    protected TabConfigComponentSetting shadowCopySettingByEnvironment(@NonNull final TabConfigComponentSetting setting,
                                                                       @Nullable final TabEnvironment environment) {
        return new TabConfigComponentSetting.Builder().shadowCopyByEnvironment(setting, environment);
    }

    @NonNull
    @Override
    protected TabConfigComponentSetting shadowCopySettingByGuid(@NonNull final TabConfigComponentSetting setting,
                                                                @Nullable final String guid) {
        return new TabConfigComponentSetting.Builder().shadowCopyByGuid(setting, guid);
    }

    @Override
    public void addConfigEventListener(ITabConfigEventListener listener) {
        // Registration and removal of listeners are forwarded to the event manager, and the
        // per-key variants pass the key along unchanged.
        getEventManager().addConfigEventListener(listener);
    }

    @Override
    public void removeConfigEventListener(ITabConfigEventListener listener) {
        getEventManager().removeConfigEventListener(listener);
    }

    @Override
    public void addConfigInfoListener(String key, ITabConfigInfoListener listener) {
        getEventManager().addConfigInfoListener(key, listener);
    }

    @Override
    public void removeConfigInfoListener(String key, ITabConfigInfoListener listener) {
        getEventManager().removeConfigInfoListener(key, listener);
    }

    @NonNull
    @Override
    public Set<String> allKeys() throws JSONException {
        // A JSONException from the data manager is not caught here; it reaches the caller as
        // declared.
        return getDataManager().allKeys();
    }

    @Override
    public boolean getBoolByKey(@NonNull String key) {
        return getDataManager().getBoolByKey(key);
    }

    @Nullable
    @Override
    public byte[] getBytesByKey(@NonNull String key) {
        return getDataManager().getBytesByKey(key);
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key) {
        return getDataManager().getConfigInfoByKey(key);
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key, boolean fromDisk) {
        // The fromDisk flag is forwarded untouched; the one-argument overload leaves that choice
        // to the data manager.
        return getDataManager().getConfigInfoByKey(key, fromDisk);
    }

    @Override
    public double getDoubleByKey(@NonNull String key) {
        // Typed getters return whatever the data manager yields for the key; this class applies no
        // conversion or default of its own.
        return getDataManager().getDoubleByKey(key);
    }

    @Override
    public float getFloatByKey(@NonNull String key) {
        return getDataManager().getFloatByKey(key);
    }

    @Override
    public int getIntByKey(@NonNull String key) {
        return getDataManager().getIntByKey(key);
    }

    @Nullable
    @Override
    public JSONArray getJSONArrayByKey(@NonNull String key) {
        return getDataManager().getJSONArrayByKey(key);
    }

    @Nullable
    @Override
    public JSONObject getJSONObjectByKey(@NonNull String key) {
        return getDataManager().getJSONObjectByKey(key);
    }

    @Override
    public long getLongByKey(@NonNull String key) {
        return getDataManager().getLongByKey(key);
    }

    @Nullable
    @Override
    public String getStringByKey(@NonNull String key) {
        return getDataManager().getStringByKey(key);
    }

    @Override
    public void refresh(@Nullable ITabRefreshListener listener) {
        // The possibly null listener is passed straight through to the data manager.
        getDataManager().refresh(listener);
    }

    @Override
    public boolean reportExpose(@NonNull TabConfigInfo tabConfigInfo) {
        // Returns the data manager's result unchanged.
        return getDataManager().reportExpose(tabConfigInfo);
    }
}
