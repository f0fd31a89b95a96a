/*
 * Static helpers that map a network class to a coarser type, extract a file-name extension, and
 * compute file digests as hex strings. getFileHash first tries the Security class's generateSHA
 * and falls back to getFileSha1 when that yields no text. getFileSha1 and bytesToHex share the
 * uppercase HEX_DIGITS table, while getFileMd5 formats through HexUtil. The digest methods return
 * null for a null or non-regular file and when reading throws.
 */
package com.tencent.gallerymanager.fileutil;

import android.content.Context;
import android.text.TextUtils;

import app.storage.NetworkTypeUtil;

import com.qq.taf.jce.HexUtil;
import com.tencent.security.Security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileHashUtil {

    /**
     * Indexed by a nibble from 0 to 15, so bytesToHex output is always uppercase.
     */
    protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final String TAG = FileHashUtil.class.getSimpleName();

    private FileHashUtil() {
    }

    // 获取网络类型
    public static int getNetworkType(Context context) {
        // Classes 2 and 3 collapse to 2, class 1 stays 1, and 0 or any other value becomes 0; for
        // example, class 3 returns 2.
        int retType = 0;
        int netClass = NetworkTypeUtil.getNetworkClass(context);
        switch (netClass) {
            case 2:
            case 3:
                retType = 2;
                break;
            case 1:
                retType = 1;
                break;
            case 0:
            default:
                retType = 0;
                break;
        }
        return retType;
    }

    /**
     * 获取最后一个点的片段，也就是后缀
     */
    public static String getSegmentAfterDot(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Uses the last dot, so "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia". A trailing
        // dot or no dot at all gives null.
        int index = str.lastIndexOf(".");
        if (index >= 0 && index < str.length() - 1) {
            str = str.substring(index + 1);
        } else {
            str = null;
        }
        return str;
    }

    /**
     * 获取文件SHA1值
     */
    public static String getFileSha1(File target) {
        if (target == null || !target.isFile()) {
            return null;
        }

        MessageDigest digest;
        FileInputStream stream = null;

        try {
            digest = MessageDigest.getInstance("SHA1");

            stream = new FileInputStream(target);
            int count = -1;
            // Reads in 8192-byte chunks, so a large file is hashed without being loaded into
            // memory at once.
            byte[] buffer = new byte[8192];

            while ((count = stream.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, count);
            }

            // A SHA-1 digest is 20 bytes, which gives 40 hex characters.
            return bytesToHex(digest.digest()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取文件HASH值，用于一致性校验的
     *
     * @param file
     *            文件
     * @return 返回所给定文件的HASH值
     */
    public static String getFileHash(File file) {
        if (file == null || !file.isFile() || !file.exists()) {
            return null;
        }

        // bytesToHex turns a null digest into an empty string, and an empty result sends control
        // to the getFileSha1 fallback.
        String hash = bytesToHex(new Security().generateSHA(file.getAbsolutePath()));
        if (!TextUtils.isEmpty(hash)) {
            return hash.toUpperCase();
        }
        return getFileSha1(file);
    }

    /**
     * 获取文件MD5
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }

        MessageDigest digest;
        FileInputStream stream = null;
        String md5Code = null;

        try {
            digest = MessageDigest.getInstance("MD5");

            stream = new FileInputStream(file);
            int count = -1;
            // Reads in 1024-byte chunks; the digest is the same whatever the chunk size.
            byte[] buffer = new byte[1024];

            while ((count = stream.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, count);
            }

            // The hex text here comes from HexUtil rather than bytesToHex, so its letter case is
            // whatever HexUtil produces.
            md5Code = HexUtil.bytes2HexStr(digest.digest());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5Code;
    }

    public static String bytesToHex(byte[] digest) {
        if (digest == null) {
            return "";
        }

        char[] hexString = new char[digest.length * 2];

        int k = 0;
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff before the unsigned shift keeps negative bytes in range. For
            // example, byte -85 (0xAB) gives highbit 10 and lowbit 11 and writes "AB".
            int highbit = (digest[i] & 0xff) >>> 4;
            int lowbit = digest[i] & 0xf;
            hexString[k++] = HEX_DIGITS[highbit];
            hexString[k++] = HEX_DIGITS[lowbit];
        }
        return new String(hexString);
    }

}
