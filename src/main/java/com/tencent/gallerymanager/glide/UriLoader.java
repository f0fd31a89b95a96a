/*
 * Turns an ImageLoadKey's model string into a Uri and passes it to a fetcher factory, so one key
 * type can load from http(s) or from local sources. Paths without a scheme become file Uris.
 * OkHttpStreamFactory sends http and https Uris to OkHttpStreamFetcher along with the key's
 * variant, mode and tag, and sends every other Uri to the content resolver. FileDescriptorFactory
 * reads every Uri through the content resolver. The default OkHttp client is built once and shared
 * by every OkHttpStreamFactory created with the no-argument constructor.
 */
package com.tencent.gallerymanager.glide;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import common.foundation.platform.app.base.context.AppContextHolder;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class UriLoader<Data> implements ModelLoader<ImageLoadKey, Data> {
    /**
     * Only these two schemes go to the network; a null scheme is not in the set.
     */
    private static final Set<String> HTTP_SCHEMES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    private final DataFetcherFactory<Data> dataFetcherFactory;
    private final Call.Factory callFactory;

    protected UriLoader(DataFetcherFactory<Data> fetcherFactory, Call.Factory callFactory) {
        this.dataFetcherFactory = fetcherFactory;
        this.callFactory = callFactory;
    }

    private static boolean isHttpUri(Uri uri) {
        return HTTP_SCHEMES.contains(uri.getScheme());
    }

    private static Uri parseUri(String sPath) {
        if (TextUtils.isEmpty(sPath)) return null;
        Uri uri;
        if (sPath.startsWith("/")) {
            uri = fileUri(sPath);
        } else {
            uri = Uri.parse(sPath);
            if (uri.getScheme() == null) {
                uri = fileUri(sPath);
            }
        }
        return uri;
    }

    private static Uri fileUri(String sPath) {
        return Uri.fromFile(new File(sPath));
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(
            ImageLoadKey imageLoadKey, int width, int height, Options options) {
        // A null Uri makes this method return null, which gives Glide no load data for this key.
        Uri uri = parseUri(imageLoadKey.getModel());
        if (uri == null) {
            return null;
        }
        // The imageLoadKey itself is the source key Glide caches the load under.
        return new ModelLoader.LoadData<>(imageLoadKey,
                dataFetcherFactory.create(AppContextHolder.appContext, uri, imageLoadKey));
    }

    @Override
    public boolean handles(ImageLoadKey imageLoadKey) {
        // Accepts every key; an empty model is turned away later, when buildLoadData returns null.
        return true;
    }

    public interface DataFetcherFactory<Data> {
        DataFetcher<Data> create(Context context, Uri uri, ImageLoadKey imageLoadKey);
    }

    public static class OkHttpStreamFactory implements ModelLoaderFactory<ImageLoadKey, InputStream>,
            DataFetcherFactory<InputStream> {
        /**
         * Built lazily and shared across instances. It is volatile and checked again inside the
         * lock, so only one client is created even under concurrent first use.
         */
        private static volatile Call.Factory SHARED_CALL_FACTORY;
        private Call.Factory callFactory;

        /**
         * A supplied factory is used as is and bypasses the shared client.
         */
        public OkHttpStreamFactory(Call.Factory factory) {
            this.callFactory = factory;
        }

        public OkHttpStreamFactory() {
            this(createDefaultCallFactory());
        }

        private static Call.Factory createDefaultCallFactory() {
            if (SHARED_CALL_FACTORY == null) {
                synchronized (Call.Factory.class) {
                    if (SHARED_CALL_FACTORY == null) {
                        // Connect timeout 5 s, read and write timeouts 10 s each.
                        // SignRetryInterceptor runs on every call made through this client.
                        SHARED_CALL_FACTORY = new OkHttpClient.Builder()
                                .connectTimeout(5, TimeUnit.SECONDS)
                                .readTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .addInterceptor(new SignRetryInterceptor()).build();
                    }
                }
            }
            return SHARED_CALL_FACTORY;
        }

        @Override
        public DataFetcher<InputStream> create(Context context, Uri uri, ImageLoadKey imageLoadKey) {
            // The model string becomes the URL; the variant is passed as the SHA, the mode as the
            // photo size and the tag as the sign key.
            if (isHttpUri(uri)) {
                return new OkHttpStreamFetcher(this.callFactory,
                        new GlideUrl(imageLoadKey.getModel()), imageLoadKey.getVariant(),
                        imageLoadKey.getMode(), imageLoadKey.getTag());
            }
            // Uris that are not http(s), including the file Uris from parseUri, open through the
            // content resolver.
            return new StreamLocalUriFetcher(context.getContentResolver(), uri);
        }

        @Override
        public ModelLoader<ImageLoadKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the fetcher factory, so create above decides the fetcher for each
            // load.
            return new UriLoader<>(this, this.callFactory);
        }

        /**
         * Nothing to release; the shared client outlives any single factory.
         */
        @Override
        public void teardown() {
        }
    }

    public static class FileDescriptorFactory
            implements ModelLoaderFactory<ImageLoadKey, ParcelFileDescriptor>,
            DataFetcherFactory<ParcelFileDescriptor> {

        @Override
        public DataFetcher<ParcelFileDescriptor> create(Context context, Uri uri,
                ImageLoadKey imageLoadKey) {
            // Uses the content resolver for every Uri, http ones included.
            return new FileDescriptorLocalUriFetcher(context.getContentResolver(), uri);
        }

        @Override
        public ModelLoader<ImageLoadKey, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // No network client is needed here, so null is passed as the call factory.
            return new UriLoader<>(this, null);
        }

        @Override
        public void teardown() {
        }
    }
}
