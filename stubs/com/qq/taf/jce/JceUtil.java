// Stand-in for the maker's JCE codec (not served): a tagged binary encoding written from its callers.
package com.qq.taf.jce;

import java.util.Arrays;

/** Field helpers for the structs' equals and compareTo, and a one-call decode. */
public final class JceUtil {
    private JceUtil() {
    }

    public static boolean equals(boolean a, boolean b) {
        return a == b;
    }

    public static boolean equals(long a, long b) {
        return a == b;
    }

    /** Null equals null; arrays compare by content. */
    public static boolean equals(Object a, Object b) {
        return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    /** Reads the struct from data; returns null when data is null or does not decode. */
    public static JceStruct decode(byte[] data, JceStruct struct) {
        if (data == null || struct == null) {
            return null;
        }
        try {
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
