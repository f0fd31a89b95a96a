/*
 * Connects OkHttp to Glide as the loader for GlideUrl models: the factory gives each loader it
 * builds a Call.Factory, and buildLoadData pairs the URL, which also serves as the cache key, with
 * an OkHttpStreamFetcher that does the request. handles returns true, so any GlideUrl is taken.
 * The no-argument factory reuses one lazily created OkHttpClient across all such factories, while
 * a passed-in Call.Factory is used as given; teardown has nothing to release.
 */
package com.tencent.gallerymanager.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory factory) {
        this.callFactory = factory;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(url, new OkHttpStreamFetcher(this.callFactory, url));
    }

    @Override
    public boolean handles(GlideUrl url) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private static volatile Call.Factory sharedClient;
        private Call.Factory client;

        // Lazily creates a single client shared by all factories
        private static Call.Factory getOrCreateClient() {
            // The field is volatile and checked again inside the lock, so threads racing past the
            // first check still create only one client.
            if (sharedClient == null) {
                synchronized (Factory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        public Factory() {
            this(getOrCreateClient());
        }

        public Factory(Call.Factory factory) {
            this.client = factory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(this.client);
        }

        @Override
        public void teardown() {
        }
    }
}
