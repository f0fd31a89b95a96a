/*
 * Copies a source stream into memory in 64 KB chunks, using an array taken from Glide's pool, and
 * writes the result to the disk cache file. The bytes pass through GlideRequestHelper.encryptBytes
 * when the encrypt option is true and isNeedEncrypt accepts the header. Only an IOException is
 * caught, and it makes encode return false.
 */
package com.tencent.gallerymanager.glide.cache;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.tencent.gallerymanager.util.FileUtils;

public class CacheStreamEncoder implements Encoder<InputStream> {
    private static final String TAG = "StreamEncoder";
    private final ArrayPool arrayPool;

    public CacheStreamEncoder(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean encode(@NonNull InputStream data, @NonNull File file, @NonNull Options options) {
        // The pooled array goes back to the pool in the finally block, whether the copy succeeds
        // or fails.
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            int read;
            while ((read = data.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // The whole stream is buffered before writing because the header check and the
            // encryption work on the full byte array.
            byte[] bytes = outputStream.toByteArray();
            // Same rule as the bitmap encoder: data that is 5120 bytes or shorter, or that lacks a
            // true encrypt option, is stored exactly as read.
            if (GlideRequestHelper.isNeedEncrypt(bytes) && options.get(GlideRequestHelper.NEED_ENCRYPT_OPTION) != null && options
                    .get(GlideRequestHelper.NEED_ENCRYPT_OPTION)) {
                byte[] encrypt = GlideRequestHelper.encryptBytes(bytes);
                if (encrypt == null) {
                    String testLog = "CacheStreamEncoder no enough length" + file.getName();
                    bytes = outputStream.toByteArray();
                } else {
                    bytes = encrypt;
                }
            } else {
                String testLog = "CacheStreamEncoder no need encrypt file:" + file.getName();
                bytes = outputStream.toByteArray();
            }
            FileUtils.writeBytesToFile(file, bytes, false);
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
            arrayPool.put(buffer, byte[].class);
        }
        String testLog = "CacheStreamEncoder 2 is encode file:" + file.getAbsolutePath() + "  exists:" + file.exists();

        return success;
    }
}
