package com.tencent.gallerymanager.prefs;

import java.util.UUID;

/**
 * The client identity ("lc") sent with requests: made once per install and kept in PrefStore.
 */
public final class IdentityHelper {
    private static final String KEY = "I_H_LC";
    private static volatile String identity;

    private IdentityHelper() {
    }

    public static synchronized String getIdentity() {
        if (identity == null) {
            String stored = PrefStore.getInstance().getString(KEY, "");
            if (stored == null || stored.isEmpty()) {
                stored = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                PrefStore.getInstance().putString(KEY, stored);
            }
            identity = stored;
        }
        return identity;
    }
}
