/*
 * InputFilter that caps text at mMaxLen units, counting each char below 128 as one and any other
 * as two, and trims or rejects what is typed.
 */
package com.tencent.gallerymanager.util.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class ByteLengthFilter implements InputFilter {

    private int mMaxLen;

    public ByteLengthFilter(int maxLen) {
        this.mMaxLen = maxLen;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //非ASCII字符按两个字节计算，先统计输入框原有内容
        int length = 0;
        int index;

        for (index = 0; (length <= mMaxLen && index < dest.length()); index++) {
            char c = dest.charAt(index);
            if (c < 128) {
                length++;
            } else {
                length += 2;
            }
        }

        // Text already over the limit rejects the whole input.
        if (length > mMaxLen) {
            return "";
        }
        //接着统计新输入的内容，超出上限时去掉最后计入的字符
        for (index = 0; (length <= mMaxLen && index < source.length()); index++) {
            char c = source.charAt(index);
            if (c < 128) {
                length++;
            } else {
                length += 2;
            }
        }
        // Example: limit 10, 8 used, source "abc": a gives 9, b 10, c 11, ending at index 3, cut
        // to 2, so "ab" is kept.
        if (length > mMaxLen) {
            index--;
        }
        return source.subSequence(0, index);
    }
}
