/*
 * Compresses and decompresses whole byte arrays in zlib format with java.util.zip streams held in
 * memory. Each method returns null when the stream operation fails instead of throwing, and
 * closing errors are only printed.
 */
package shark.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ZlibUtils {

    /**
     * finish() writes the remaining compressed data and the trailer before the bytes are taken. A
     * null input throws inside the try and yields null.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(baos);
        try {
            dos.write(data);
            dos.finish();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                baos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null input throws NullPointerException before the try, so it is not turned into null.
     * Corrupt input makes read throw and yields null.
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        InflaterInputStream inflater = new InflaterInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // a zero-length buffer would make read() return 0 forever
            byte[] buffer = new byte[Math.max(data.length, 1)];
            // The buffer is reused until read returns -1; its size equal to the input length only
            // sets the chunk size, not a limit on output.
            int count = inflater.read(buffer);
            while (count != -1) {
                baos.write(buffer, 0, count);
                count = inflater.read(buffer);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bais.close();
                inflater.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
