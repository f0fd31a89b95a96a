package com.tencent.gallerymanager.net.device;

import android.content.Context;

import com.tencent.gallerymanager.util.Base64Util;

import app.storage.TeaCrypto;

/**
 * Text kept on the device in encrypted form (network settings, guid, report parameters): the
 * app's TEA cipher, written as Base64 text, as the other stored secrets are. A value that does
 * not decode gives null.
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    public static String encrypt(Context context, String plain) {
        if (plain == null) {
            return null;
        }
        return Base64Util.encode(TeaCrypto.encryptString(plain));
    }

    public static String decrypt(Context context, String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64Util.decode(encrypted);
        return bytes == null ? null : TeaCrypto.decryptToString(bytes);
    }

    public static String decryptParams(Context context, String encrypted) {
        return decrypt(context, encrypted);
    }
}
