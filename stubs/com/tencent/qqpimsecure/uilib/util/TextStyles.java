// Stand-in for the old UI library's text style table (com.tencent.qqpimsecure.uilib.util.TextStyles): a style of the app
// by name, -1 when there is none.
package com.tencent.qqpimsecure.uilib.util;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

public class TextStyles {
    public static int getStyleId(String styleName) {
        Context context = AppContextHolder.context;
        if (context == null || styleName == null) {
            return -1;
        }
        int id = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
