package com.tencent.gallerymanager.glide;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Loads the model string of a ModelKey as a Uri. Stream factories send http(s) through OkHttp;
 * everything else opens through the content resolver.
 */
public class UriModelLoader<Data> implements ModelLoader<ModelKey, Data> {

    private static final Set<String> httpSchemes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("http", "https")));

    private final UriFetcherFactory<Data> fetcherFactory;
    private final Call.Factory client;

    protected UriModelLoader(UriFetcherFactory<Data> fetcherFactory, Call.Factory client) {
        this.fetcherFactory = fetcherFactory;
        this.client = client;
    }

    private static boolean isHttpUri(Uri uri) {
        return httpSchemes.contains(uri.getScheme());
    }

    // Absolute paths and scheme-less strings are treated as local files.
    private static Uri parseUri(String url) {
        Uri uri = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                uri = toFileUri(url);
            } else {
                Uri originUri = Uri.parse(url);
                if (originUri.getScheme() == null) {
                    uri = toFileUri(url);
                } else {
                    uri = originUri;
                }
            }
        }
        return uri;
    }

    private static Uri toFileUri(String url) {
        return Uri.fromFile(new File(url));
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(@NonNull ModelKey model, int width, int height,
                                               @NonNull Options options) {
        // The model string decides the Uri. The key itself becomes the cache key of the LoadData.
        String realModel = model.getModel();
        Uri realUri = parseUri(realModel);
        if (realUri == null) {
            return null;
        }
        return new ModelLoader.LoadData<>(model, fetcherFactory.buildFetcher(realUri, model));
    }

    @Override
    public boolean handles(@NonNull ModelKey imageLoadKey) {
        // Every ModelKey is accepted. The scheme is only looked at once a fetcher is built.
        return true;
    }

    /**
     * Builds {@link DataFetcher} instances for a parsed {@link Uri} and its model.
     *
     * @param <Data> The type of data that the returned {@link DataFetcher} will obtain the resource
     *               as.
     * @see OkHttpStreamFactory
     */
    public interface UriFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri, ModelKey model);
    }

    /**
     * A factory for producing {@link ParcelFileDescriptor} fetchers
     * from {@link Uri Uris}.
     */
    public static class FileDescriptorFactory implements ModelLoaderFactory<ModelKey, ParcelFileDescriptor>, UriFetcherFactory<ParcelFileDescriptor> {

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri, ModelKey model) {
            // Descriptors always come from the content resolver, even for http Uris. No client is
            // consulted.
            return new FileDescriptorLocalUriFetcher(AppContextHolder.appContext.getContentResolver(), uri);
        }

        @NonNull
        @Override
        public ModelLoader<ModelKey, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // The client is null because fetchers from this factory never take one.
            return new UriModelLoader<>(this, null);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /**
     * A factory for producing {@link InputStream} fetchers from {@link Uri Uris};
     * http and https ones are loaded through OkHttp.
     */
    public static class OkHttpStreamFactory implements ModelLoaderFactory<ModelKey, InputStream>, UriFetcherFactory<InputStream> {
        /**
         * Shared by every factory made with the no-arg constructor, so they all reuse one OkHttp
         * client and its connection pool.
         */
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        private static Call.Factory createDefaultClient() {
            // Double-checked locking. volatile makes the built client visible to other threads
            // once assigned. The lock is the Call.Factory class object, which any other code
            // locking that class also contends for.
            if (sharedClient == null) {
                synchronized (Call.Factory.class) {
                    if (sharedClient == null) {
                        // A connect fails after 5 s; a read or write fails after 10 s.
                        sharedClient = new OkHttpClient.Builder().connectTimeout(5,
                                TimeUnit.SECONDS)
                                .readTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .build();
                    }
                }
            }
            return sharedClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public OkHttpStreamFactory() {
            this(createDefaultClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client instance.
         *
         * @param client this is typically an instance of {@code OkHttpClient}.
         */
        public OkHttpStreamFactory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri, ModelKey model) {
            if (isHttpUri(uri)) {
                // The raw model string goes to GlideUrl rather than the parsed Uri, so the request
                // uses the text exactly as given.
                return new OkHttpStreamFetcher(client, new GlideUrl(model.getModel()));
            }
            // Non-http schemes open through the content resolver, including file Uris built from
            // bare paths.
            return new StreamLocalUriFetcher(AppContextHolder.appContext.getContentResolver(), uri);
        }

        @NonNull
        @Override
        public ModelLoader<ModelKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Loaders built here reuse this factory's client.
            return new UriModelLoader<>(this, client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
