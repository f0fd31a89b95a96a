package com.tencent.gallerymanager.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Config values kept in memory for the running main screen; the screen drops them when it closes.
 */
public class ConfigCache {
    private static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static void clear() {
        values.clear();
    }
}
