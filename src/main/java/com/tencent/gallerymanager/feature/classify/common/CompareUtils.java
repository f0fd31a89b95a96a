package com.tencent.gallerymanager.feature.classify.common;

/**
 * Null-free comparisons for comparators: negative, zero or positive as the first value is smaller,
 * equal or larger. Unlike subtraction they cannot overflow.
 */
public class CompareUtils {

    public static int compareValues(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compareIds(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
