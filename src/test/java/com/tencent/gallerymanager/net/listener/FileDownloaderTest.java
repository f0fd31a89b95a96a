package com.tencent.gallerymanager.net.listener;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {

    /** A download whose request fails with a network error is reported as failed. */
    @Test
    public void downloadFromAClosedPortFails() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication(), "file.dat");
        downloader.setSaveName("file.dat");
        assertFalse(downloader.download("http://127.0.0.1:" + port + "/file.dat", false, null));
    }
}
