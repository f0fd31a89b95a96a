package com.tencent.gallerymanager.filestream;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.cache.disk.KeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk cache for online videos. getProxyUrl hands back the cached file once a video has been
 * downloaded completely; until then it answers the original url, so playback streams, and the
 * video is fetched into the cache in the background. The cache is trimmed to maxCacheSize,
 * least recently played first.
 */
public class VideoProxyServer {
    private static final String PARTIAL = ".download";

    private final File cacheDir;
    private final KeyGenerator keyGenerator;
    private final long maxCacheSize;
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    private VideoProxyServer(ProxyCacheBuilder builder) {
        this.cacheDir = builder.cacheDir;
        this.keyGenerator = builder.keyGenerator;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyUrl(String url) {
        if (TextUtils.isEmpty(url) || cacheDir == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        final String key = keyGenerator != null ? keyGenerator.generateKey(url) : String.valueOf(url.hashCode());
        File cached = new File(cacheDir, key);
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        final String source = url;
        if (pending.add(key)) {
            downloader.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(source, key);
                    } finally {
                        pending.remove(key);
                    }
                }
            });
        }
        return url;
    }

    public boolean isCached(String url) {
        return cacheDir != null && !TextUtils.isEmpty(url) && new File(cacheDir,
                keyGenerator != null ? keyGenerator.generateKey(url) : String.valueOf(url.hashCode())).isFile();
    }

    private void download(String url, String key) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return;
        }
        File partial = new File(cacheDir, key + PARTIAL);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (partial.renameTo(new File(cacheDir, key))) {
                trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (partial.exists()) {
                partial.delete();
            }
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxCacheSize) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (!file.getName().endsWith(PARTIAL)) {
                total -= file.length();
                file.delete();
            }
        }
    }

    public static class ProxyCacheBuilder {
        private File cacheDir;
        private KeyGenerator keyGenerator;
        private long maxCacheSize = 512L * 1024 * 1024;

        public ProxyCacheBuilder(Context context) {
            this.cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public ProxyCacheBuilder setCacheDir(File cacheDir) {
            if (cacheDir != null) {
                this.cacheDir = cacheDir;
            }
            return this;
        }

        public ProxyCacheBuilder setKeyGenerator(KeyGenerator keyGenerator) {
            this.keyGenerator = keyGenerator;
            return this;
        }

        public ProxyCacheBuilder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public VideoProxyServer build() {
            return new VideoProxyServer(this);
        }
    }
}
