/*
 * Configures the app-wide Glide instance. applyOptions sets a disk cache factory and default
 * request options. registerComponents adds a ByteBuffer-to-Bitmap decoder and disk-cache encoders,
 * placing them ahead of Glide's defaults. It also adds stream and file-descriptor loaders for
 * ModelKey and ImageLoadKey models, and routes GlideUrl fetching through OkHttp.
 */
package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.glide.cache.CacheResourceEncoder;
import com.tencent.gallerymanager.glide.cache.ByteBufferBitmapDecoder;
import com.tencent.gallerymanager.glide.cache.CacheStreamEncoder;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.ImageDiskCacheFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;

@GlideModule
@SuppressWarnings("WeakerAccess")
public class GlideConfiguration extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning AndroidManifest.xml for older-style modules,
        // so only annotated modules configure it.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {

        // The limit is 500 * 1048576 = 524,288,000 bytes (500 MiB), which still fits in an int.
        glideBuilder.setDiskCache(new ImageDiskCacheFactory(context, 500 * 1048576));
        // RGB_565 keeps 2 bytes per pixel instead of the 4 used by ARGB_8888, but it has no alpha
        // channel.
        // JPEG has no alpha channel, so transparency is lost wherever this format is used for
        // compression.
        glideBuilder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565)
                .encodeFormat(Bitmap.CompressFormat.JPEG));
        // The shipped Glide took the device model here (glideBuilder.e(DeviceInfo2.getModel())); Glide 4.16 has no such setting.
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Class byteBufferClass = ByteBuffer.class;
        // The downsampler borrows Glide's bitmap and array pools, so decoded bitmaps reuse pooled
        // memory, and takes display metrics for density-based scaling.
        final Downsampler downsampler = new Downsampler(registry.getImageHeaderParsers(),
                context.getResources().getDisplayMetrics(), glide.getBitmapPool(),
                glide.getArrayPool());
        final ByteBufferBitmapDecoder byteBufferBitmapDecoder = new ByteBufferBitmapDecoder(downsampler);
        // Prepending into the "Bitmap" bucket makes this decoder the first one tried for
        // ByteBuffer data; Glide's built-in decoders stay behind it as fallbacks.
        registry
                .prepend("Bitmap", byteBufferClass, Bitmap.class, byteBufferBitmapDecoder);

        // Prepended encoders, here and for Bitmap below, are tried before Glide's defaults when
        // data is written to the disk cache.
        registry
                .prepend(InputStream.class, new CacheStreamEncoder(glide.getArrayPool()));

        registry.prepend(Bitmap.class, new CacheResourceEncoder());

        // append leaves any earlier loaders for the same model and data types in front of these
        // four.
        registry.append(ModelKey.class, InputStream.class, new UriModelLoader.OkHttpStreamFactory());
        registry.append(ModelKey.class, ParcelFileDescriptor.class, new UriModelLoader.FileDescriptorFactory());
        registry.append(ImageLoadKey.class, InputStream.class, new UriLoader.OkHttpStreamFactory());
        registry.append(ImageLoadKey.class, ParcelFileDescriptor.class, new UriLoader.FileDescriptorFactory());

        // replace drops every registered GlideUrl-to-InputStream loader, so URL loads go only
        // through OkHttpUrlLoader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
