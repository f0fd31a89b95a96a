package com.tencent.gallerymanager.store.tag;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tag list the cloud config sends (command 1589, TagListHandler): kept in preferences, loaded
 * into memory at start-up.
 */
public class TagListStore {
    private static final String KEY_TAGS = "C_T_L_S";
    private static final String SEPARATOR = "\n";
    private static volatile List<String> tags = Collections.emptyList();

    /** Loads the stored list. */
    public static void init() {
        String stored = PrefStore.getInstance().getString(KEY_TAGS, "");
        tags = TextUtils.isEmpty(stored) ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(Arrays.asList(stored.split(SEPARATOR))));
    }

    /** Replaces the stored list; null or empty clears it. */
    public static void saveTags(List<String> items) {
        if (items == null || items.isEmpty()) {
            PrefStore.getInstance().putString(KEY_TAGS, "");
            tags = Collections.emptyList();
            return;
        }
        PrefStore.getInstance().putString(KEY_TAGS, TextUtils.join(SEPARATOR, items));
        tags = Collections.unmodifiableList(new ArrayList<>(items));
    }
}
