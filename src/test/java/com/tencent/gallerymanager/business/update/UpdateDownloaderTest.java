package com.tencent.gallerymanager.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDownloaderTest {

    /** A package download whose first request fails is tried once more; the package that then fails the checks is reported to the listener once. */
    @Test
    public void failedDownloadIsRetriedOnce() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            byte[] body = "not a package".getBytes("UTF-8");
            // The first request fails with 503, later ones get the file.
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 503 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        List<String> events = new ArrayList<>();
        try {
            UpdateDownloader downloader = new UpdateDownloader(new UpdateDownloader.DownloadListener2() {
                @Override public void onStateChanged(int state) { events.add("state" + state); }
                @Override public void onProgress(long size) { }
                @Override public void onFinished() { events.add("finished"); }
                @Override public void onAlreadyDownloaded() { }
            });
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            // The second attempt fetches the file, which then fails the package checks.
            assertFalse(downloader.download(url, 901, 0, "1", "1"));
        } finally {
            server.stop(0);
        }
        assertEquals(2, requests.get());
        assertEquals(List.of("finished"), events);
    }
}
