package com.tencent.gallerymanager.net.sharknetwork.util;

import android.content.Context;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

/**
 * Phone identifiers for the network layer. The Android id comes from DeviceInfoUtil, which reads
 * it only after the privacy agreement and caches it.
 */
public class PhoneInfoUtil {

    public static String getAndroidId(Context context) {
        return DeviceInfoUtil.getAndroidId(context);
    }
}
