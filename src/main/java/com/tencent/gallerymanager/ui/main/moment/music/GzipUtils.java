/*
 * Converts data to and from gzip format, either between streams or as whole byte arrays, and
 * converts byte arrays to and from hexadecimal text. The byte-array methods wrap in-memory streams
 * around the stream methods.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * 压缩数据
     *
     * @throws IOException
     */
    public static void gzipCompress(InputStream is, OutputStream os) throws IOException {
        // Closing the gzip stream below also closes the caller's output stream; the input stream
        // is left open.
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[10240];
        while ((count = is.read(data, 0, 10240)) != -1) {
            gos.write(data, 0, count);
        }

        gos.finish();

        gos.flush();
        gos.close();
    }

    /**
     * 压缩数据
     */
    public static byte[] compressBytes(byte[] srcData) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(srcData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        gzipCompress(bais, baos);

        // Taken after gzipCompress has closed the stream, which leaves a ByteArrayOutputStream's
        // contents intact.
        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }

    /**
     * 解压缩数据
     *
     * @throws IOException
     */
    public static void gzipDecompress(InputStream is, OutputStream os) throws IOException {

        // The constructor reads the gzip header, so input that is not gzip fails here with an
        // IOException.
        GZIPInputStream gis = new GZIPInputStream(is);

        try {
            int count;
            byte data[] = new byte[10240];
            while ((count = gis.read(data, 0, 10240)) != -1) {
                os.write(data, 0, count);
            }
        } finally {
            // Closes the caller's input stream but leaves the output stream open.
            gis.close();
        }
    }

    /**
     * 解压缩数据
     */
    public static byte[] decompressBytes(byte[] srcData) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(srcData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        gzipDecompress(bais, baos);

        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }

    /**
     * 将16进制数字解码成字节数组
     */
    public static byte[] hexToBytes(String s) {
        if (s != null && !s.equals("")) {

            s = s.toUpperCase();

            // An odd-length string drops its last character: "ABC" yields the single byte 0xAB.
            int len = s.length() / 2;

            char[] chs = s.toCharArray();

            byte[] data = new byte[len];

            for (int i = 0; i < data.length; i++) {
                int pos = i * 2;

                // Combines two digits, high one first: "1f" becomes "1F", giving 1<<4 | 15 = 0x1F.
                data[i] = (byte) (hexToByte(chs[pos]) << 4 | hexToByte(chs[pos + 1]));
            }

            return data;
        }

        return null;
    }

    /**
     * 将16进制数字转换为二进制数字
     *
     * @param en_byte 被转换的16进制数字 0~F (大写)
     * @return 二进制数字
     */
    private static byte hexToByte(char en_byte) {
        // A digit's position in this table is its value, which is why hexToBytes upper-cases its
        // input first.
        return (byte) "0123456789ABCDEF".indexOf(en_byte);
    }

    /**
     * 将数字字节数组转换为16进制的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;

        // Sized for two characters per byte.
        StringBuilder hexString = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            // Output is lowercase, so byte 0xFF gives "ff"; hexToBytes still reads it because it
            // upper-cases its input.
            hexString.append(HEX_DIGITS[(bytes[i] & 0xf0) >> 4]); // 取byte中前4个bit的数并转换
            hexString.append(HEX_DIGITS[bytes[i] & 0xf]); // 取byte中后4个bit的数并转换
        }
        return hexString.toString();
    }

    private final static char HEX_DIGITS[] = "0123456789abcdef".toCharArray();

}
