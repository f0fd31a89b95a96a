/*
 * Returns the UTF-8 bytes of the text. Null or empty input, or an encoding failure, gives an empty
 * array.
 */
package com.tencent.gallerymanager.scheme.codec.decode;

import android.text.TextUtils;

public class Utf8Decoder implements Decoder {
    @Override
    public byte[] get(String content) {
        if (TextUtils.isEmpty(content)) {
            return new byte[0];
        }
        try {
            return content.getBytes("UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
