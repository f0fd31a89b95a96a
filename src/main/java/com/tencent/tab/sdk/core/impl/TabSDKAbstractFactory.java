package com.tencent.tab.sdk.core.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建TabSDK的抽象工厂类
 */
public abstract class TabSDKAbstractFactory {

    // 缺省的场景ID
    private static final String DEFAULT_SCENE_ID = "EmptySceneId";

    /**
     * Tab SDK map of all application scenes
     */
    private final ConcurrentHashMap<TabSDKIdentifier, TabSDK> mTabSDKMap;

    /**
     * Constructor of TabSDKAbstractFactory<p>
     * <p>
     * TabSDKFactory实例对象的构造函数
     */
    protected TabSDKAbstractFactory() {
        // A concurrent map, so the unsynchronized get can read safely while the synchronized
        // create writes.
        mTabSDKMap = new ConcurrentHashMap<>();
    }

    /**
     * Get the default dependency injection implementation object<p>
     * <p>
     * 获取默认的依赖注入的实现对象
     *
     * @return default dependency injection implementation object
     * (can't be null)
     */
    @NonNull
    protected abstract TabDependInjector getDefaultDependInjector();

    /**
     * Create tab SDK implementation object for a fixed application scene<p>
     * <p>
     * 创建指定应用场景的Tab SDK实现对象
     *
     * @param SDKSetting Tab setting of SDK operation
     * @return Tab SDK implementation object(if null means there is an error)
     */
    @Nullable
    public TabSDK create(@NonNull TabSDKSetting SDKSetting) {
        // Uses the default injector; if an SDK already exists for the same app and scene, that
        // instance is returned and no injector is applied.
        return create(SDKSetting, getDefaultDependInjector());
    }

    /**
     * Get tab SDK implementation objects for a fixed application scenario<p>
     * <p>
     * 获取指定应用场景的Tab SDK实现对象
     *
     * @param appId  App Id
     * @param sceneId Application Scene Id
     * @return Tab SDK implementation object(if null means there is an error)
     */
    @Nullable
    public TabSDK get(String appId, String sceneId) {
        // There is no default app id, so an empty one finds nothing.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // Null, empty and the default scene id all resolve to the same entry, matching the key
        // create stores under.
        sceneId = TextUtils.isEmpty(sceneId) ? DEFAULT_SCENE_ID : sceneId;
        TabSDKIdentifier identify = new TabSDKIdentifier.Builder().appId(appId).sceneId(sceneId).build();
        return mTabSDKMap.get(identify);
    }

    /**
     * Create tab SDK implementation object for a fixed application scene<p>
     * <p>
     * 创建指定应用场景的Tab SDK实现对象
     *
     * @param setting        Tab setting of SDK operation
     * @param dependInjector Dependent injection object
     * @return Tab SDK implementation object(if null means there is an error)
     */
    @Nullable
    public synchronized TabSDK create(@NonNull TabSDKSetting setting, @NonNull TabDependInjector dependInjector) {
        // Checked despite the annotations, because Java callers can still pass null.
        if (setting == null || dependInjector == null) {
            return null;
        }
        String appId = setting.getAppId();
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // Uses the same scene normalization as get; otherwise create and get would use different
        // keys for an empty scene.
        String sceneId = TabUtils.getTextWithCheckEmpty(setting.getSceneId(), DEFAULT_SCENE_ID);
        // Check and insert happen under this method's lock, so concurrent creates for one app and
        // scene build only one SDK. An existing SDK is returned as is, and the new setting and
        // injector are ignored.
        TabSDK tabSDK = get(appId, sceneId);
        if (tabSDK != null) {
            return tabSDK;
        }
        tabSDK = new TabSDK(setting, dependInjector);
        TabSDKIdentifier identify = new TabSDKIdentifier.Builder().appId(appId).sceneId(sceneId).build();
        mTabSDKMap.put(identify, tabSDK);
        return tabSDK;
    }
}
