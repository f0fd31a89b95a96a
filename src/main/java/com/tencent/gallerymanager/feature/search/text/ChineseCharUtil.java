package com.tencent.gallerymanager.feature.search.text;

import java.util.regex.Pattern;

/**
 * Character classes for the word segmenter: Chinese characters go to the HMM, other text is cut
 * into the runs of letters and digits that pattern matches.
 */
public final class ChineseCharUtil {
    /** A run of letters or digits (a number may have one decimal part). */
    public static final Pattern pattern = Pattern.compile("[a-zA-Z0-9]+(\\.[0-9]+)?");

    private ChineseCharUtil() {
    }

    /** A CJK unified ideograph. */
    public static boolean isChinese(char ch) {
        return ch >= '\u4E00' && ch <= '\u9FA5';
    }
}
