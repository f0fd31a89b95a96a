package com.tencent.gallerymanager.util;

import android.content.Context;

/**
 * Whether another app may be served data or jump into this one. That is allowed only after the
 * user has agreed to the privacy policy.
 */
public class JumpUtil {

    public static boolean isAllowed(Context context) {
        return DeviceInfo2.hasAgreed();
    }
}
