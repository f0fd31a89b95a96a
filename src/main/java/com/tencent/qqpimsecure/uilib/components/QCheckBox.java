/*
 * Check box whose indicator drawable depends on a size type. SIZE_TYPE_SMALL selects the small
 * selector, and every other value, unknown ones included, selects the normal one. From XML the
 * size is read from the sizetype attribute and defaults to normal.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qqpimsecure.res.DrawableRes;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;

public class QCheckBox extends QCompoundButton {
    public static final String ATTRBUTE_TYPE_KEY = "sizetype";
    public static final int SIZE_TYPE_NORMAL = 1;
    public static final int SIZE_TYPE_SMALL = 2;

    public QCheckBox(Context context) {
        super(context);
        setSizeType(SIZE_TYPE_NORMAL);
    }

    public QCheckBox(Context context, AttributeSet attr) {
        super(context, attr);
        int size = attr.getAttributeIntValue("com.tencent.qqpimsecure",
                ATTRBUTE_TYPE_KEY,
                SIZE_TYPE_NORMAL);
        setSizeType(size);
    }

    /**
     * Can be called again later to replace the drawable.
     */
    public void setSizeType(int sizeType) {
        switch (sizeType) {
            case SIZE_TYPE_SMALL:
                ResourceHelper.setButtonDrawable(this, DrawableRes.checkbox_small_selector);
                break;
            default:
                ResourceHelper.setButtonDrawable(this, DrawableRes.checkbox_selector);
                break;
        }
    }
}
