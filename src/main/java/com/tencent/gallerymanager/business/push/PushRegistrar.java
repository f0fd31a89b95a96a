package com.tencent.gallerymanager.business.push;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registration id each vendor push channel handed in, by manufacturer code
 * (1 Huawei/Honor, 2 MIUI, 3 OPPO, 4 vivo, as ManuPushReporter numbers them).
 */
public class PushRegistrar {
    private static final Map<Integer, String> sRegIds = new HashMap<>();

    /**
     * An empty id changes nothing, so a failed registration keeps the last good id.
     */
    public static synchronized void updateRegId(String regId, int manu) {
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        sRegIds.put(manu, regId);
    }

    public static synchronized String getRegId(int manu) {
        return sRegIds.get(manu);
    }
}
