/*
 * Glide decoder for cached byte buffers. It first tries to strip the dmc marker and undo the XOR
 * on the leading bytes, then passes either the restored bytes or the untouched buffer to the
 * Downsampler. A null decode result is reported with a code that tells which of the two paths
 * failed.
 */
package com.tencent.gallerymanager.glide.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.util.ByteBufferUtil;
import com.tencent.gallerymanager.report.BeaconReporter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {

    private final Downsampler downsampler;

    public ByteBufferBitmapDecoder(Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options)
            throws IOException {
        // decodeDmcBuffer moves the buffer's position while it reads the header, so the rewind is
        // needed before the plain path reads the buffer from its start.
        byte[] bytes = ImageBytesUtils.decodeDmcBuffer(source);
        source.rewind();
        // A null here means no dmc marker or fewer than three bytes, so the buffer is decoded as
        // it was stored.
        if (bytes != null) {
            InputStream is = ByteBufferUtil.toStream(ByteBuffer.wrap(bytes));
            Resource<Bitmap> result = downsampler.decode(is, width, height, options);

            if (result == null) {
                //解码失败
                BeaconReporter.reportCommonResult("CacheDecode", "DecodeResult", 2, "jm_fail");
            }
            return result;
        } else {
            InputStream is = ByteBufferUtil.toStream(source);
            Resource<Bitmap> result = downsampler.decode(is, width, height, options);
            if (result == null) {
                //解码失败
                BeaconReporter.reportCommonResult("CacheDecode", "DecodeResult", 1, "cm_fail");
            }
            return result;
        }

    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        return downsampler.handles(source);
    }
}
