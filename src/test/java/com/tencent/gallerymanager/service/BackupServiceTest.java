package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.db.CloudAlbumDb;
import com.tencent.gallerymanager.db.CloudImageDb;
import com.tencent.gallerymanager.event.AlbumUploadEvent;
import com.tencent.gallerymanager.event.BackupEvent;
import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * BackupService started and bound as the app drives it, backing photos up through the transmit stack to the server
 * replacement, under the app's own Application and a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {
    private static final String ACCOUNT = "alice";
    private static final int ALBUM_ID = 7;

    private CloudServer server;
    private Application app;
    private ServiceController<BackupService> controller;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /** Collects what the service posts on its bus. */
    public class Listener {
        public void onEvent(BackupEvent event) {
            events.add(event);
        }

        public void onEvent(AlbumUploadEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        AccountInfoManager.getInstance().setLoginState(ACCOUNT, 0);
        AccountInfoManager.getInstance().setTouchSetUp(server.store().handOutLoginKey(ACCOUNT));
        de.greenrobot.event.EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(listener);
        System.clearProperty("gallery.server");
        server.stop();
    }

    private void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private CloudImageInfo photo(String name, int bytes, long seed) throws Exception {
        byte[] content = new byte[bytes];
        new Random(seed).nextBytes(content);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        CloudImageInfo image = new CloudImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = bytes;
        image.modifyTime = file.lastModified();
        image.albumId = ALBUM_ID;
        image.uploadState = UploadState.WAITING.getValue();
        return image;
    }

    private AlbumItem album() {
        AlbumItem album = new AlbumItem();
        album.albumId = ALBUM_ID;
        album.title = "Camera";
        album.imageCount = 1;
        album.uploadState = UploadState.WAITING.getValue();
        return album;
    }

    private boolean waitFor(BooleanSupplier done) throws Exception {
        long until = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private BackupEvent backupEvent(int type) {
        for (Object e : events) {
            if (e instanceof BackupEvent && ((BackupEvent) e).type == type) {
                return (BackupEvent) e;
            }
        }
        return null;
    }

    private CloudImageInfo stored(CloudImageInfo image) {
        return CloudImageDb.getInstance(app, ACCOUNT).getImage(image);
    }

    /** A bound client hands an album's photo over; it reaches the server, is recorded uploaded, and the run ends 1 of 1. */
    @Test
    public void boundServiceBacksUpAnAlbumPhotoToTheServer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildService(BackupService.class).create();
        BackupBinder binder = (BackupBinder) controller.get().onBind(new Intent(app, BackupService.class));
        BackupService service = binder.getService();
        assertTrue(service.isBound());

        CloudImageInfo image = photo("IMG_1.jpg", 200 * 1024, 3);
        AlbumItem album = album();
        CloudAlbumDb.getInstance(app, ACCOUNT).insertAlbum(album);
        ArrayList<CloudImageInfo> images = new ArrayList<>();
        images.add(image);
        assertTrue(service.uploadAlbumImages(album, images) > 0);

        assertTrue(waitFor(() -> backupEvent(2) != null));
        assertEquals(200 * 1024, server.store().used(ACCOUNT));
        assertEquals(UploadState.UPLOADED.getValue(), stored(image).uploadState);
        assertEquals(1, CloudAlbumDb.getInstance(app, ACCOUNT).getAlbum(ALBUM_ID).uploadedCount);
        BackupEvent done = backupEvent(2);
        assertEquals(1, done.uploadCount);
        assertEquals(1, done.totalCount);
        assertTrue(service.isAllBackupFinished());
    }

    /** "Wi-Fi only" (the default): a started service holds its pending photos on mobile data (event 4, the photo failed with 1012) and sends them once Wi-Fi comes. */
    @Test
    public void startedServiceWaitsForWifiBeforeBackingUp() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        CloudImageInfo image = photo("IMG_2.jpg", 64 * 1024, 4);
        CloudAlbumDb.getInstance(app, ACCOUNT).insertAlbum(album());
        CloudImageDb.getInstance(app, ACCOUNT).addImage(image);

        controller = Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // The transmit layer fails the photo with 1012 on mobile data; Wi-Fi comes after that has reached the service.
        assertTrue(waitFor(() -> backupEvent(4) != null
                && stored(image).uploadState == UploadState.UPLOAD_FAIL.getValue()));
        assertEquals(0, server.store().used(ACCOUNT));
        assertTrue(!controller.get().isAllBackupFinished());

        network(ConnectivityManager.TYPE_WIFI);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MediaEvent(NetworkUtils.NetworkType2.WIFI));
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> server.store().used(ACCOUNT) == 64 * 1024
                && stored(image).uploadState == UploadState.UPLOADED.getValue()));
    }

    /** A photo whose file is gone is not handed over: no task, and the album's upload ends with 1003. */
    @Test
    public void missingFileStartsNoUpload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildService(BackupService.class).create();
        CloudImageInfo image = photo("IMG_3.jpg", 1024, 5);
        assertTrue(new File(image.path).delete());
        ArrayList<CloudImageInfo> images = new ArrayList<>();
        images.add(image);

        assertEquals(-1, controller.get().uploadAlbumImages(album(), images));
        AlbumUploadEvent end = null;
        for (Object e : events) {
            if (e instanceof AlbumUploadEvent && ((AlbumUploadEvent) e).type == 2) {
                end = (AlbumUploadEvent) e;
            }
        }
        assertNotNull(end);
        assertEquals(1003, end.result);
    }

}
