package com.tencent.gallerymanager.util;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** null for null or malformed input. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
