/*
 * Holds the per-request encrypt option and the byte transform used by the cache encoders.
 * encryptBytes puts a three-byte dmc marker in front and XORs the first 5120 bytes with
 * DmcKey.key, and ImageBytesUtils reverses this with the same key. A file written under one key
 * therefore reads back correctly only while that key is still in place.
 */
package com.tencent.gallerymanager.glide.cache;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.tencent.security.Security;

public class GlideRequestHelper {
    public static Option<Boolean> NEED_ENCRYPT_OPTION = Option.memory("com.tencent.gallerymanager.glide.encrypt.IS_NEED_ENCRYPT");

    // Prefixes "dmc" and XORs the first 5120 bytes with the key
    public static byte[] encryptBytes(byte[] encodeBytes) {
        long startTime = System.currentTimeMillis();
        // Example: an input of 8000 bytes gives 8003 output bytes, made of the marker, 5120 XORed
        // bytes, and 2880 bytes copied unchanged.
        if (encodeBytes.length > 5120) {
            byte[] header = "dmc".getBytes();
            byte[] encodeTemp = new byte[5120];
            byte[] result = new byte[header.length + encodeBytes.length];
            System.arraycopy(encodeBytes, 0, encodeTemp, 0, 5120);
            for (int i = 0; i < 5120; i++) {
                encodeTemp[i] = (byte) (encodeTemp[i] ^ DmcKey.key);
            }
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(encodeTemp, 0, result, header.length, 5120);
            System.arraycopy(encodeBytes, 5120, result, header.length + 5120, (encodeBytes.length -
                    5120));
            String costLog = "---DMC TEST--->cache encrypt use time :" + (System.currentTimeMillis() - startTime) + " ms";
            return result;
        }
        return null;
    }

    /**
     * 根据前10字节判断是否为需要加密的PNG或JPEG图片
     */
    public static boolean isNeedEncrypt(byte[] bytes) {
        // Fewer than 10 bytes never qualify, since the checks read up to index 9; the pattern in
        // the first three bytes is rejected before the other two patterns are tried.
        if (bytes.length < 10) {
            return false;
        }
        byte gif1 = bytes[0];
        byte gif2 = bytes[1];
        byte gif3 = bytes[2];
        byte head4 = bytes[3];
        byte head7 = bytes[6];
        byte head8 = bytes[7];
        byte head9 = bytes[8];
        byte head10 = bytes[9];
        if (gif1 == 0x47 && gif2 == 0x49 && gif3 == 0x46) {
            return false;
        }
        if (gif2 == 0x50 && gif3 == 0x4E && head4 == 0x47) {
            return true;
        }
        if (head7 == 0x4A && head8 == 0x46 && head9 == 0x49 && head10 == 0x46) {
            return true;
        }
        return false;
    }

    public static void enableEncrypt(Options options) {
        if (options != null) {
            options.set(NEED_ENCRYPT_OPTION, Boolean.TRUE);
        }
    }

    /**
     * A zero seed leaves the current key unchanged; otherwise only the low byte of the derived
     * value is kept.
     */
    public static void setDmcKey(long seed) {
        if (seed != 0) {
            DmcKey.key = (byte) Security.getDMCK(seed);
        }
    }
}
