package com.tencent.gallerymanager.transmitcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

/**
 * TransmitService bound as TransmitServiceManager binds it, with the server replacement behind it, under the app's own
 * Application: the upload reports through the services its start registers (EventReporter and its tracker).
 */
@RunWith(RobolectricTestRunner.class)
public class TransmitServiceTest {
    private CloudServer server;
    private Application app;
    private ITransmitService binder;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // What the app's start (GalleryAppLikeProxy) hands the holders the transmitters read.
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        TransmitService service = Robolectric.buildService(TransmitService.class).create().get();
        binder = ITransmitService.Stub.asInterface(service.onBind(new Intent(app, TransmitService.class)));
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private UploadPhotoInfo addPhoto(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.path = file.getAbsolutePath();
        info.status = 1;
        binder.addUploadPhoto(info);
        return info;
    }

    /** The backup queue's entry for the path, once the upload thread has it and its error (0 = none) is the one waited for. */
    private UploadPhotoInfo queued(String path, int error) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            List<UploadPhotoInfo> batch = binder.getUploadPhotoBatch(1, 0);
            if (batch != null) {
                for (UploadPhotoInfo p : batch) {
                    if (path.equals(p.path) && p.errorCode == error) {
                        return p;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void signedInServiceBacksUpAPhotoOnWifiUntilSignedOut() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(binder.isSessionValid());
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = "alice";
        mobile.loginKey = server.store().handOutLoginKey("alice");
        binder.setAccount("alice", mobile);
        assertTrue(binder.isSessionValid());

        byte[] content = new byte[300 * 1024];
        new Random(5).nextBytes(content);
        UploadPhotoInfo photo = addPhoto("IMG_1.jpg", content);
        long until = System.currentTimeMillis() + 30000;
        while (server.store().used("alice") == 0 && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Listed for the account with its size, and the stored object (kept by its sha) holds the photo's bytes.
        assertEquals(content.length, server.store().used("alice"));
        UploadPhotoInfo entry = queued(photo.path, 0);
        assertNotNull(entry);
        assertEquals(1, entry.status);
        URL url = new URL(server.url() + "/cos/album/" + Integer.toHexString("alice".hashCode()) + "/"
                + entry.fileId + ".jpg");
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
        }
        assertArrayEquals(content, got.toByteArray());

        binder.clearAccount();
        assertFalse(binder.isSessionValid());
    }

    /** "Wi-Fi only" is on by default: on mobile data a backup photo is held back (1012); with no network it fails with 1010. */
    @Test
    public void mobileDataHoldsBackupBackAndNoNetworkFailsIt() throws Exception {
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = "bob";
        mobile.loginKey = server.store().handOutLoginKey("bob");
        network(ConnectivityManager.TYPE_MOBILE);
        binder.setAccount("bob", mobile);
        assertNotNull(queued(addPhoto("IMG_M.jpg", new byte[2048]).path, 1012));

        network(-1);
        assertNotNull(queued(addPhoto("IMG_N.jpg", new byte[2048]).path, 1010));
        assertEquals(0, server.store().used("bob"));
    }
}
