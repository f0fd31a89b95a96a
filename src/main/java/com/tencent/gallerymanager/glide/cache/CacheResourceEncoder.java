/*
 * Writes transformed bitmaps to Glide's disk cache. Each bitmap is compressed in memory with the
 * chosen format and quality. When the encrypt option is true and isNeedEncrypt accepts the
 * compressed header, GlideRequestHelper.encryptBytes rewrites the bytes before the file is
 * written. Any exception makes encode return false instead of propagating.
 */
package com.tencent.gallerymanager.glide.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CacheResourceEncoder implements ResourceEncoder<Bitmap> {

    /**
     * These keys reuse the names of Glide's own BitmapEncoder options, and Glide options with the
     * same key string are equal, so values set for Glide's encoder are read here too.
     */
    public static final Option<CompressFormat> COMPRESS_FORMAT = Option
            .memory("com.bumptech.glide.load.resource.bitmap.BitmapEncoder.CompressionFormat");

    public static final Option<Integer> COMPRESS_QUALITY = Option
            .memory("com.bumptech.glide.load.resource.bitmap.BitmapEncoder.CompressionQuality", 90);

    /**
     * An explicit format option wins; otherwise bitmaps with alpha are written as PNG to keep
     * transparency, and opaque ones as JPEG.
     */
    private Bitmap.CompressFormat getCompressFormat(Bitmap bitmap, Options options) {
        CompressFormat format = options.get(COMPRESS_FORMAT);
        if (format != null) {
            return format;
        } else if (bitmap.hasAlpha()) {
            return CompressFormat.PNG;
        } else {
            return CompressFormat.JPEG;
        }
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // TRANSFORMED tells Glide that this encoder caches the transformed resource, not the
        // source data.
        return EncodeStrategy.TRANSFORMED;
    }

    @Override
    public boolean encode(Resource<Bitmap> resource, File file, Options options) {
        String testLog = "CacheResourceEncoder is encode file:" + file.getName() + "  exists:" + file.exists();
        Bitmap bitmap = resource.get();
        CompressFormat format = getCompressFormat(bitmap, options);
        // Falls back to the option's default of 90 when no value is set.
        int quality = options.get(COMPRESS_QUALITY);
        boolean success = false;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            bitmap.compress(format, quality, outputStream);
            byte[] bytes = outputStream.toByteArray();
            // The option has no default, so it is checked for null before its value is unboxed.
            if (GlideRequestHelper.isNeedEncrypt(bytes) && options.get(GlideRequestHelper.NEED_ENCRYPT_OPTION) != null && options.get(GlideRequestHelper.NEED_ENCRYPT_OPTION)) {
                byte[] encrypt = GlideRequestHelper.encryptBytes(bytes);
                // encryptBytes returns null for data of 5120 bytes or fewer, and that data is then
                // written without encryption.
                if (encrypt == null) {
                    testLog = "CacheStreamEncoder no enough length" + file.getName();
                    bytes = outputStream.toByteArray();
                } else {
                    bytes = encrypt;
                }
            } else {
                testLog = "CacheResourceEncoder no need encrypt file:" + file.getName();
                bytes = outputStream.toByteArray();
            }
            FileUtils.writeBytesToFile(file, bytes, false);
            outputStream.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        testLog = " CacheResourceEncoder is encode file:" + file.getAbsolutePath() + "  exists:" + file.exists();
        return success;
    }
}
