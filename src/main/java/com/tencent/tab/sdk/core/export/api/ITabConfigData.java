package com.tencent.tab.sdk.core.export.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.impl.TabConfigInfo;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置数据查询类，通过多种方式获取配置数据
 */
public interface ITabConfigData {

    // byte[] 数据类型 默认值
    byte[] DEFAULT_VALUE_BYTES = null;
    // double 数据类型 默认值
    double DEFAULT_VALUE_DOUBLE = 0d;
    // float 数据类型 默认值
    float DEFAULT_VALUE_FLOAT = 0f;
    // int 数据类型 默认值
    int DEFAULT_VALUE_INT = 0;
    // long 数据类型 默认值
    long DEFAULT_VALUE_LONG = 0;
    // boolean 数据类型 默认值
    boolean DEFAULT_VALUE_BOOLEAN = false;
    // String 数据类型 默认值
    String DEFAULT_VALUE_STRING = null;
    // JSONObject 数据类型 默认值
    JSONObject DEFAULT_VALUE_JSON_OBJECT = null;
    // JSONArray 数据类型 默认值
    JSONArray DEFAULT_VALUE_JSON_ARRAY = null;

    /**
     * 获取所有的key
     *
     * @return 所有key的集合
     */
    @NonNull
    Set<String> allKeys() throws JSONException;

    /**
     * 获取byte[]类型数据
     *
     * @param key 查询的key
     * @return byte[] 类型数据, 失败再返回默认值"null"
     */
    @Nullable
    byte[] getBytesByKey(@NonNull String key);

    /**
     * 获取double类型数据
     *
     * @param key 查询的key
     * @return double 类型数据, 失败再返回默认值"0d"
     */
    double getDoubleByKey(@NonNull String key);

    /**
     * 获取float类型数据
     *
     * @param key 查询的key
     * @return float 类型数据, 失败再返回默认值"0f"
     */
    float getFloatByKey(@NonNull String key);

    /**
     * 获取int类型数据
     *
     * @param key 查询的key
     * @return int 类型数据, 失败再返回默认值"0"
     */
    int getIntByKey(@NonNull String key);

    /**
     * 获取long类型数据
     *
     * @param key 查询的key
     * @return long 类型数据, 失败再返回默认值"0l"
     */
    long getLongByKey(@NonNull String key);

    /**
     * 获取boolean类型数据
     *
     * @param key 查询的key
     * @return boolean 类型数据, 失败再返回默认值"false"
     */
    boolean getBoolByKey(@NonNull String key);

    /**
     * 获取String类型数据
     *
     * @param key 查询的key
     * @return String 类型数据, 失败再返回默认值"null"
     */
    @Nullable
    String getStringByKey(@NonNull String key);

    /**
     * 获取配置信息
     *
     * @param key 查询的key
     * @return key对应的配置信息, 失败再返回"null"
     */
    @Nullable
    TabConfigInfo getConfigInfoByKey(@NonNull String key, boolean excludeRDeliveryUtilKeys);

    /**
     * 获取配置信息
     *
     * @param key 查询的key
     * @return key对应的配置信息, 失败再返回"null"
     */
    @Nullable
    TabConfigInfo getConfigInfoByKey(@NonNull String key);

    /**
     * 获取JSONObject类型数据
     *
     * @param key 查询的key
     * @return JSONObject 类型数据, 失败再返回默认值"null"
     */
    @Nullable
    JSONObject getJSONObjectByKey(@NonNull String key);

    /**
     * 获取JSONArray类型数据
     *
     * @param key 查询的key
     * @return JSONArray 类型数据, 失败再返回默认值"null"
     */
    @Nullable
    JSONArray getJSONArrayByKey(@NonNull String key);

}
