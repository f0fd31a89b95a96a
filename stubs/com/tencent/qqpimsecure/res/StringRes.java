// Stand-in for the old UI library's string table (com.tencent.qqpimsecure.res.StringRes).
package com.tencent.qqpimsecure.res;

import com.tencent.gallerymanager.R;

public final class StringRes {
    public static final int checkbox_all_select = R.string.uilib_checkbox_all_select;
}
