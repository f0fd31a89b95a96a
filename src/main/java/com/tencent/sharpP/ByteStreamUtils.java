/*
 * Reads a content URI or a raw resource fully into a byte array. Both paths go through one
 * buffered reader that closes the stream, and null signals a missing source or a read error.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ByteStreamUtils {

    /**
     * Returns null when the resolver cannot open the URI; otherwise the whole content comes from
     * readStream.
     */
    public static byte[] readUri(Context context, Uri uri) {
        try {
            return readStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null when the raw id is not found, otherwise the complete resource bytes.
     */
    public static byte[] readRawResource(Resources res, int rawId) {
        try {
            return readStream(res.openRawResource(rawId));
        } catch (Resources.NotFoundException e) {
            String message = "RAW resoure not find, rawId: " + rawId;
        }
        return null;
    }

    /**
     * Reads to the end and always closes the stream. A read error is printed and null is returned,
     * so a partial result is never handed back.
     */
    private static byte[] readStream(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        // Reads in 1024-byte chunks, and each write copies only len bytes, so a short final read
        // adds no stale data.
        final byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }
}
