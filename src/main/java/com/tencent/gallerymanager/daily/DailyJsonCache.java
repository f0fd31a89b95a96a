/*
 * Caches daily JSON fragments keyed by date and DailyKeyType and mirrors them into one
 * shared-preferences entry so they survive restarts. The constructor restores the cache from that
 * entry. put adds a value and rewrites the entry from one date's values. saveJson replaces both
 * the entry and the whole in-memory cache with an outside object.
 */
package com.tencent.gallerymanager.daily;

import com.tencent.gallerymanager.util.TwoKeyMap;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DailyJsonCache {

    /**
     * Outer key is the date, inner key the type, and the value is raw JSON text.
     */
    private final TwoKeyMap<String, DailyKeyType, String> cache = new TwoKeyMap<>();

    /**
     * Serializes the first key from keySet2 as a date and stores it; with no keys, or no values
     * for that date, it returns false and leaves preferences untouched.
     */
    private final boolean persistFirstDay() {
        Iterator<String> iterator = cache.keySet2().iterator();
        if (iterator.hasNext()) {
            String date = iterator.next();
            Intrinsics.checkNotNullExpressionValue(date, "date");
            String toJson = toJson(date);
            boolean isJsonEmpty = !(toJson == null || toJson.length() == 0) ? false : true;
            if (!isJsonEmpty) {
                saveDateKey(toJson);
                return true;
            }
        }
        return false;
    }

    /**
     * 从jsonObject中还原缓存
     */
    private final void restoreFromJson(JSONObject jObj) {
        // Clears first, so an object without "date" leaves the cache empty; types whose key is
        // missing are skipped.
        cache.clearAll();
        String date = null;
        try {
            date = jObj.getString("date");
        } catch (JSONException e) {
        }
        if (date != null) {
            DailyKeyType[] values = DailyKeyType.values();
            for (DailyKeyType dailyKeyType : values) {
                String value = null;
                try {
                    value = jObj.getString(DailyDataMgr.INSTANCE.getJsonKey(dailyKeyType));
                } catch (JSONException e) {
                }
                if (value != null) {
                    cache.put(date, dailyKeyType, value);
                }
            }
        }
    }

    private final void saveDateKey(String json) {
        // Overwrites the single stored entry; the constructor reads the same file and key.
        PrefsUtil prefs = PrefsUtil.getPrefs(AppContextHolder.context, "template_square_file_cache");
        prefs.putString("day_sign_save_key", json);
    }

    public DailyJsonCache() {
        PrefsUtil prefs = PrefsUtil.getPrefs(AppContextHolder.context, "template_square_file_cache");
        JSONObject saved = prefs.getJSONObject("day_sign_save_key");
        if (saved != null) {
            restoreFromJson(saved);
        }
    }

    /**
     * Values are written unquoted, so each must already be valid JSON; the date is quoted and
     * placed last. A value [1] under key "a" for date "d" gives {"a":[1],"date":"d"}. Returns null
     * when the date has no values.
     */
    public final String toJson(String date) {
        Intrinsics.checkNotNullParameter(date, "date");
        String json = null;
        Map<DailyKeyType, String> innerMap = cache.getInnerMap(date);
        if (!(innerMap == null || innerMap.isEmpty())) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("{");
            for (Map.Entry<DailyKeyType, String> entry : innerMap.entrySet()) {
                buffer.append("\"" + DailyDataMgr.INSTANCE.getJsonKey(entry.getKey()) + "\":" + entry.getValue() + ",");
            }
            json = buffer.append("\"date\":\"" + date + "\"").append("}").toString();
        }
        return json;
    }

    public final String get(String date, DailyKeyType type) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(type, "type");
        return cache.get(date, type);
    }

    /**
     * 保存外部的一个jsonObject, 内部是单独的value类型
     */
    public final void saveJson(JSONObject jObj) {
        Intrinsics.checkNotNullParameter(jObj, "jObj");
        // The raw object is stored before rebuilding, so preferences keep every field of jObj,
        // including ones restoreFromJson does not read.
        String json = jObj.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jObj.toString()");
        saveDateKey(json);
        restoreFromJson(jObj);
    }

    public final void put(String date, DailyKeyType type, String json) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(json, "json");
        // Each insertion persists at once, possibly for a different date than the one just added.
        cache.put(date, type, json);
        //插入后刷新文件缓存
        persistFirstDay();
    }

}
