package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.db.CloudImageDb;
import com.tencent.gallerymanager.event.DownloadStateEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import common.foundation.platform.app.base.context.AppContextHolder;

/** DownloadService bound as its callers bind it, exporting cloud photos from the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    private CloudServer server;
    private Application app;
    private ServiceController<DownloadService> controller;
    private DownloadService service;
    private final StateListener states = new StateListener();

    /** Hears the service's state events (posted on the de.greenrobot bus). */
    public static class StateListener {
        final List<DownloadStateEvent> events = Collections.synchronizedList(new ArrayList<DownloadStateEvent>());

        public void onEvent(DownloadStateEvent event) {
            events.add(event);
        }

        boolean has(int state) {
            synchronized (events) {
                for (DownloadStateEvent e : events) {
                    if (e.state == state) {
                        return true;
                    }
                }
            }
            return false;
        }

        DownloadStateEvent last(int state) {
            DownloadStateEvent found = null;
            synchronized (events) {
                for (DownloadStateEvent e : events) {
                    if (e.state == state) {
                        found = e;
                    }
                }
            }
            return found;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
        new File(StoragePaths.getVideoDir()).mkdirs();
        network(ConnectivityManager.TYPE_WIFI);
        de.greenrobot.event.EventBus.getDefault().register(states);
        controller = Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create();
        DownloadBinder binder = (DownloadBinder) controller.get().onBind(new Intent(app, DownloadService.class));
        service = binder.getService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        de.greenrobot.event.EventBus.getDefault().unregister(states);
        server.stop();
    }

    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Stores the bytes on the server as an upload would (grant, write, close) and gives the object's URL. */
    private String putOnServer(String sha, byte[] content) throws Exception {
        GetCosUploadCfgReq req = new GetCosUploadCfgReq();
        req.mobileInfo = new MobileInfo();
        req.mobileInfo.account = "alice";
        req.mobileInfo.loginkey = server.store().handOutLoginKey("alice");
        req.photoInfo = new PhotoInfo();
        req.photoInfo.sha = sha;
        req.photoInfo.size = content.length;
        JceInputStream in = new JceInputStream(send("POST", server.url() + "/shark/7568", null, req.toByteArray("UTF-8")));
        in.setServerEncoding("UTF-8");
        GetCosUploadCfgResp resp = new GetCosUploadCfgResp();
        resp.readFrom(in);
        assertEquals(0, resp.retCode);
        String object = server.url() + "/cos/" + resp.cosUploadCfg.bucket + "/" + resp.cosUploadCfg.cosPath;
        send("PUT", object + "?offset=0", resp.cosUploadCfg.token, content);
        send("POST", object + "?complete=" + content.length, resp.cosUploadCfg.token, new byte[0]);
        return object;
    }

    private static byte[] send(String method, String url, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("x-cos-security-token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                got.write(buf, 0, n);
            }
        }
        return got.toByteArray();
    }

    private static CloudImageInfo cloudPhoto(String url, String name, String sha) {
        CloudImageInfo info = new CloudImageInfo();
        info.remoteUrl = url;
        info.fileName = name;
        info.remoteHash = sha;
        info.albumId = 7;
        info.folder = "/DCIM/Camera";
        info.createTime = 1500000000000L;
        return info;
    }

    private void awaitState(int state) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!states.has(state) && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** An added cloud photo is fetched from the server into the download dir and recorded in its album as uploaded. */
    @Test
    public void addedPhotoIsDownloadedAndRecordedAsUploaded() throws Exception {
        byte[] content = new byte[120 * 1024];
        new Random(5).nextBytes(content);
        service.addDownloadTask(cloudPhoto(putOnServer("sha-a", content), "IMG_10.jpg", "SHA-A"));
        awaitState(2);

        File saved = new File(StoragePaths.getDownloadDir(), "IMG_10.jpg");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        DownloadStateEvent done = states.last(1);
        assertNotNull(done);
        assertEquals(1, done.downloadedCount);
        assertEquals(1, done.totalCount);
        assertEquals(0, done.existCount);
        assertTrue(service.hasNoTasks());

        List<CloudImageInfo> records = CloudImageDb.getInstance(app, AccountManager.getInstance().getAccountId()).getImagesByAlbum(7);
        assertEquals(1, records.size());
        assertEquals(saved.getPath(), records.get(0).path);
        assertEquals(2, records.get(0).uploadState);
        assertEquals("SHA-A", records.get(0).remoteHash);
        assertEquals(content.length, records.get(0).size);
        // Not in the foreground: the finish is told in the download notification.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1005));
    }

    /** Losing the network pauses the queue (state 5, notice); Wi-Fi back restarts it 3 s later and the photo arrives. */
    @Test
    public void networkLostPausesAndWifiResumesAfterThreeSeconds() throws Exception {
        byte[] content = new byte[64 * 1024];
        new Random(6).nextBytes(content);
        CloudImageInfo photo = cloudPhoto(putOnServer("sha-b", content), "IMG_11.jpg", "SHA-B");
        photo.albumId = 8;
        service.addDownloadTask(photo);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MediaEvent(NetworkUtils.NetworkType2.NONE));
        ShadowLooper.idleMainLooper();

        assertTrue(states.has(5));
        assertEquals(1, service.getDownloadTasks().size());
        assertTrue(service.isExecutorShutdown());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1005));
        assertFalse(states.has(2));

        network(ConnectivityManager.TYPE_WIFI);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MediaEvent(NetworkUtils.NetworkType2.WIFI));
        ShadowLooper.idleMainLooper();
        assertTrue(service.isExecutorShutdown());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        awaitState(2);

        assertTrue(states.has(2));
        assertArrayEquals(content, Files.readAllBytes(new File(StoragePaths.getDownloadDir(), "IMG_11.jpg").toPath()));
        assertEquals(1, states.last(1).downloadedCount);
    }

    /** A photo added while the network is gone waits with the paused queue instead of starting a new pool. */
    @Test
    public void photoAddedWhileOfflineWaitsWithTheQueue() throws Exception {
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        service.addDownloadTask(cloudPhoto(putOnServer("sha-c", content), "IMG_12.jpg", "SHA-C"));
        org.greenrobot.eventbus.EventBus.getDefault().post(new MediaEvent(NetworkUtils.NetworkType2.NONE));
        ShadowLooper.idleMainLooper();

        service.addDownloadTask(cloudPhoto(putOnServer("sha-d", content), "IMG_13.jpg", "SHA-D"));
        assertTrue(service.isExecutorShutdown());
        assertEquals(2, service.getDownloadTasks().size());
    }
}
