package com.tencent.tab.sdk.core.export.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.impl.TabToggleInfo;

import java.util.Set;

import org.json.JSONException;

/**
 * Toggle的查询类，通过多种方式获取配置的开关数据
 */
public interface ITabToggleData {

    /**
     * 获取所有的key
     *
     * @return 所有key的集合
     */
    @NonNull
    Set<String> allKeys() throws JSONException;

    /**
     * 某个key的开关是否打开
     *
     * @param key 查询的key
     * @return true 开关打开，false 开关关闭
     */
    boolean isOnByKey(@NonNull String key);

    /**
     * 获取开关信息
     *
     * @param key 查询的key
     * @return key对应的Toggle数据, 失败再返回默认值"null"
     */
    @Nullable
    TabToggleInfo getToggleInfoByKey(@NonNull String key, boolean excludeRDeliveryUtilKeys);

    /**
     * 获取开关信息
     *
     * @param key 查询的key
     * @return key对应的Toggle数据，失败再返回默认值"null"
     */
    @Nullable
    TabToggleInfo getToggleInfoByKey(@NonNull String key);

}
