/*
 * Turns the SM2 and SM4 result objects into plain byte arrays. Each public method hands null or
 * empty input straight back, checks the key, and calls Sm2 or Sm4. It returns the result's data
 * only when the code is 0, otherwise null.
 */
package com.tencent.tmf.gm;

/**
 * 核心借口是
 * 1. {@link #sm2Encrypt(byte[], byte[])}
 * 2. {@link #sm4Encrypt(byte[], byte[])}
 * 3. {@link #sm4Decrypt(byte[], byte[])}
 * 分别用来做非对称加密、对称加密、对称解密
 */
public class GmCipherUtil {

    /**
     * Shared static array that getDefaultKey returns as-is, so a caller that writes into the
     * returned array changes it for every later caller.
     */
    private static byte[] defaultKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static byte[] getDefaultKey() {
        return defaultKey;
    }

    /**
     * sm2非对称加密
     * @param raw 待加密的二进制数据
     * @param publicKey 长度为64的公钥，前32字节为x，后32字节为y
     * @return 加密后的二进制数据，失败时返回null
     */
    public static byte[] sm2Encrypt(byte[] raw, byte[] publicKey) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        // Unlike the SM4 methods, a bad key here throws instead of returning null, so callers must
        // pass exactly 64 bytes.
        if (publicKey == null || publicKey.length != 64) {
            throw new RuntimeException("sm2Encrypt: public key must be a byte[] with length of 64!");
        }

        // The 64-byte key is split in half: bytes 0–31 become x and bytes 32–63 become y, which
        // matches the two 32-byte length checks in Sm2.encrypt.
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(publicKey, 0, x, 0, 32);
        System.arraycopy(publicKey, 32, y, 0, 32);

        CryptoBase.CryptoResult result = Sm2.encrypt(x, y, raw);
        if (result.code == 0) {
            return result.data;
        }
        return null;
    }

    public static byte[] sm4Encrypt(byte[] raw, byte[] sm4key) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        if (null == sm4key) {
            return null;
        }

        CryptoBase.CryptoResult result = Sm4.decryptEcb(sm4key, raw);
        if (result.code == 0) {
            return result.data;
        }
        return null;
    }

    /**
     * 注意：此处调用的是encryptEcb，而sm4Encrypt调用的是decryptEcb
     */
    public static byte[] sm4Decrypt(byte[] raw, byte[] sm4key) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        if (null == sm4key) {
            return null;
        }

        CryptoBase.CryptoResult result = Sm4.encryptEcb(sm4key, raw);
        if (result.code == 0) {
            return result.data;
        }
        return null;
    }
}
