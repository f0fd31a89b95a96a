package com.tencent.gallerymanager.util;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands objects too large (or not parcelable, like listeners) for an Intent to the next screen:
 * they are kept in memory under a key, and the intent only carries a flag that the key is set.
 * A value stays until it is replaced or cleared.
 */
public final class IntentDataStore {
    public static final String KEY_DATA = "intent_data_store_data";
    public static final String KEY_LISTENER = "intent_data_store_listener";
    public static final String KEY_ITEMS = "intent_data_store_items";
    public static final String KEY_IMAGE_LIST = "intent_data_store_image_list";
    public static final String NEED_PLAY_DATA = "intent_data_store_play_data";

    private static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    private IntentDataStore() {
    }

    public static void put(String key, Object value) {
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
    }

    public static void put(Intent intent, String key, Object value) {
        put(key, value);
        if (intent != null) {
            intent.putExtra(key, value != null);
        }
    }

    public static Object get(String key) {
        return STORE.get(key);
    }

    public static void putData(Intent intent, String key, Object value) {
        put(intent, key, value);
    }

    public static Object getData(String key) {
        return get(key);
    }

    /** Drops every handed-over value. */
    public static void clearData() {
        STORE.clear();
    }
}
