package com.tencent.gallerymanager.transmitcore.slice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A photo backed up in slices (init, packets, check) to the server replacement, as UploadScheduler's task runs it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploaderTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        SharkNetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    @Test
    public void uploadsPhotoInSlicesAndServerHoldsSameBytes() throws Exception {
        byte[] content = new byte[1200 * 1024];
        new Random(7).nextBytes(content);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.path = file.getAbsolutePath();
        info.size = content.length;
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = "alice";
        mobile.loginKey = server.store().handOutLoginKey("alice");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger failure = new AtomicInteger(0);
        PhotoUploader uploader = new PhotoUploader(RuntimeEnvironment.getApplication(), mobile, new ProgressCallback() {
            @Override
            public void onProgress(long progress, long max) {
            }

            @Override
            public void onFailure(int code) {
                failure.set(code);
                done.countDown();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        }, 0);

        uploader.start(info);

        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(0, failure.get());
        assertEquals(content.length, server.store().used("alice"));
        // The stored object, where the server keeps the account's photo by its sha.
        URL url = new URL(server.url() + "/cos/album/" + Integer.toHexString("alice".hashCode()) + "/"
                + info.fileId + ".jpg");
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
        }
        assertArrayEquals(content, got.toByteArray());
    }

    /** One compressor given two photos in turn: the second is not given the first one's compressed copy. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressorKeepsSecondPhotoOffFirstPhotosCopy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadPhotoInfo first = new UploadPhotoInfo();
        first.path = new File(app.getCacheDir(), "IMG_A.jpg").getAbsolutePath();
        UploadPhotoInfo second = new UploadPhotoInfo();
        second.path = new File(app.getCacheDir(), "IMG_B.jpg").getAbsolutePath();
        File dir = new File(StorageUtil.getExternalCacheDirectory(app), ".temp_compass_imgs");
        dir.mkdirs();
        String firstCopy = new File(dir, (first.path + first.cloudAlbumId).hashCode() + ".jpg").getAbsolutePath();
        for (String path : new String[]{first.path, second.path, firstCopy}) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PhotoCompressor compressor = new PhotoCompressor();
        assertTrue(compressor.compressPhoto(app, first));
        assertEquals(firstCopy, first.path);

        compressor.compressPhoto(app, second);
        assertNotEquals(firstCopy, second.path);
    }
}
