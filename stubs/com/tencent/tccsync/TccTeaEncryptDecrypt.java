// Stand-in for the maker's native TEA library (com.tencent.tccsync): XXTEA in Java, built-in key taken from the package name at init.
package com.tencent.tccsync;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TccTeaEncryptDecrypt {
    private static byte[] defaultKey = md5("");

    public static void init(Context context) {
        defaultKey = md5(context.getPackageName());
    }

    public static byte[] encrypt(byte[] in) {
        return tccXXTeaEncrypt(in, defaultKey);
    }

    public static byte[] decrypt(byte[] in) {
        return tccXXTeaDecrypt(in, defaultKey);
    }

    /** XXTEA over the data padded with zeros to whole words, its length kept in the last word. */
    public static byte[] tccXXTeaEncrypt(byte[] in, byte[] key) {
        if (in == null || key == null) {
            return null;
        }
        int n = (in.length + 3) / 4 + 1;
        int[] v = new int[Math.max(n, 2)];
        for (int i = 0; i < in.length; i++) {
            v[i >>> 2] |= (in[i] & 0xff) << ((i & 3) << 3);
        }
        v[v.length - 1] = in.length;
        xxtea(v, toKey(key), true);
        return toBytes(v, v.length * 4);
    }

    public static byte[] tccXXTeaDecrypt(byte[] in, byte[] key) {
        if (in == null || key == null || in.length < 8 || in.length % 4 != 0) {
            return null;
        }
        int[] v = new int[in.length / 4];
        for (int i = 0; i < in.length; i++) {
            v[i >>> 2] |= (in[i] & 0xff) << ((i & 3) << 3);
        }
        xxtea(v, toKey(key), false);
        int len = v[v.length - 1];
        if (len < 0 || len > (v.length - 1) * 4) {
            return null;
        }
        return toBytes(v, len);
    }

    private static void xxtea(int[] v, int[] k, boolean encrypt) {
        int n = v.length;
        int delta = 0x9e3779b9;
        int rounds = 6 + 52 / n;
        int sum, y, z, e, p;
        if (encrypt) {
            sum = 0;
            z = v[n - 1];
            while (rounds-- > 0) {
                sum += delta;
                e = (sum >>> 2) & 3;
                for (p = 0; p < n; p++) {
                    y = v[(p + 1) % n];
                    z = v[p] += mx(sum, y, z, p, e, k);
                }
            }
        } else {
            sum = rounds * delta;
            y = v[0];
            while (rounds-- > 0) {
                e = (sum >>> 2) & 3;
                for (p = n - 1; p >= 0; p--) {
                    z = v[(p + n - 1) % n];
                    y = v[p] -= mx(sum, y, z, p, e, k);
                }
                sum -= delta;
            }
        }
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toKey(byte[] key) {
        int[] k = new int[4];
        for (int i = 0; i < Math.min(16, key.length); i++) {
            k[i >>> 2] |= (key[i] & 0xff) << ((i & 3) << 3);
        }
        return k;
    }

    private static byte[] toBytes(int[] v, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new byte[16];
        }
    }
}
