package com.tencent.gallerymanager.log;

import android.text.TextUtils;

/**
 * Every method here is static.
 */
public class LogUtils {

    public static boolean isEnabled() {
        return false;
    }

    // Returns the text after the last '.', or "" if there is none
    public static String getSimpleName(String className) {
        if (!TextUtils.isEmpty(className)) {
            // With no dot the index becomes 0 and the whole name is returned. A trailing dot
            // yields "". Example: "a.b.C" gives "C".
            int lastIndex = className.lastIndexOf(".") + 1;
            if (lastIndex < 0 || lastIndex >= className.length()) {
                return "";
            }
            return className.substring(lastIndex);
        }
        return "";
    }

}
