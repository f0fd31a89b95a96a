/*
 * Holds one parsed jump target: where it came from, a mode, a path and a map of extra parameters.
 * The map values keep whatever types the JSON parser produced, so the typed getters convert the
 * common types leniently and return the caller's default on any mismatch.
 */
package com.tencent.gallerymanager.jump.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.Map;

public class JumpParams {

    public String comeFrom = "";
    /**
     * Defaults to 1, but the parser overwrites it with the JSON "jumpmain" value, which is 0 when
     * that key is missing.
     */
    public int jumpMode = 1;
    public String path = "";
    /**
     * May be null on an instance built directly, so every getter checks for an empty map first.
     */
    public Map<String, Object> params;

    /**
     * A String counts as true only when it is exactly "true" (case-sensitive), and an Integer only
     * when it is 1. A Long, a Double or any other type returns defValue.
     */
    public boolean getBoolean(String tag, boolean defValue) {
        if (CollectionUtils.isMapEmpty(params) || TextUtils.isEmpty(tag)) {
            return defValue;
        }
        if (!params.containsKey(tag)) {
            return defValue;
        }
        Object value = params.get(tag);
        if (value instanceof String) {
            return "true".equals((String) value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Integer) {
            return (Integer) value == 1;
        }
        return defValue;
    }

    /**
     * An Integer is returned as is, and a String is parsed, for example "12" gives 12 while "1.5"
     * or "abc" gives defValue. Other numeric types such as Long or Double also return defValue.
     */
    public int getInt(String tag, int defValue) {
        if (CollectionUtils.isMapEmpty(params) || TextUtils.isEmpty(tag)) {
            return defValue;
        }
        if (!params.containsKey(tag)) {
            return defValue;
        }
        Object value = params.get(tag);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (Throwable ignored) {
            }
        }
        return defValue;
    }

    public String getString(String tag, String defValue) {
        if (CollectionUtils.isMapEmpty(params) || TextUtils.isEmpty(tag)) {
            return defValue;
        }
        if (!params.containsKey(tag)) {
            return defValue;
        }
        Object value = params.get(tag);
        if (value instanceof String) {
            return (String) value;
        }
        try {
            // A key present with a null value throws here, and the catch below then returns
            // defValue.
            return value.toString();
        } catch (Throwable ignored) {
        }
        return defValue;
    }

}
