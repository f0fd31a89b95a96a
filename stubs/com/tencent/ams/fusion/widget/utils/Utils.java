// Stand-in for the AMS fusion widget library's helpers: dp to px with the system display density.
package com.tencent.ams.fusion.widget.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
