// Stand-in for the old UI library's colour table (com.tencent.qqpimsecure.res.ColorRes).
package com.tencent.qqpimsecure.res;

import com.tencent.gallerymanager.R;

public final class ColorRes {
    public static final int disable = R.color.uilib_disable;
    public static final int ink = R.color.uilib_ink;
    public static final int toolbar_bg = R.color.uilib_toolbar_bg;
}
