// Stand-in for the splash SDK's platform helper (com.tencent.ep.splashAD.inner.SDKUtil).
package com.tencent.ep.splashAD.inner;

import android.os.Build;

public class SDKUtil {
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
