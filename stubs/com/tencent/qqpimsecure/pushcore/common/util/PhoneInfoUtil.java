// Stand-in for the push core's phone helper (com.tencent.qqpimsecure.pushcore.common.util.PhoneInfoUtil).
package com.tencent.qqpimsecure.pushcore.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {
    public static boolean hasSIM(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
