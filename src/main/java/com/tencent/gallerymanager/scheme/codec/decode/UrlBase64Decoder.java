/*
 * URL-decodes the text as UTF-8 and then Base64-decodes it, so percent escapes such as %2B are
 * restored first. Empty input or any failure yields an empty array.
 */
package com.tencent.gallerymanager.scheme.codec.decode;

import android.text.TextUtils;

import com.tencent.gallerymanager.util.Base64Util;

import java.net.URLDecoder;

public class UrlBase64Decoder implements Decoder {
    @Override
    public byte[] get(String content) {
        if (TextUtils.isEmpty(content)) {
            return new byte[0];
        }

        try {
            return Base64Util.decode(URLDecoder.decode(content, "UTF-8"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new byte[0];
    }
}
