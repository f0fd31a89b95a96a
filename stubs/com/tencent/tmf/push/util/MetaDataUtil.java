// Stand-in for the TMF push SDK's manifest meta-data reader (com.tencent.tmf.push.util.MetaDataUtil); values are returned as stored.
package com.tencent.tmf.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    public static String getMetaData(Context context, String key, int index) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(key)) {
                return null;
            }
            Object value = meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDecrypedMetaData(Context context, String key, int index) {
        return getMetaData(context, key, index);
    }
}
