package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.db.CloudAlbumDb;
import com.tencent.gallerymanager.event.BackupEvent;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** BackupService backing an album photo up to the server replacement when the account's cloud space is full (capacity 1 KiB). */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceSpaceFullTest {
    private static final String ACCOUNT = "erin";

    private CloudServer server;
    private Application app;
    private ServiceController<BackupService> controller;
    private final List<BackupEvent> events = new CopyOnWriteArrayList<>();

    /** Collects the backup events the service posts. */
    public class Listener {
        public void onEvent(BackupEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        AccountInfoManager.getInstance().setLoginState(ACCOUNT, 0);
        AccountInfoManager.getInstance().setTouchSetUp(server.store().handOutLoginKey(ACCOUNT));
        // The connectivity probe the uploader asks before giving up answers as on an open network.
        OkHttpClient probe = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).message("OK")
                .code(chain.request().url().host().startsWith("connectivity-probe") ? 204 : 200)
                .body(ResponseBody.create("mmgr", MediaType.get("text/html"))).build()).build();
        checker(new NetworkChecker(probe));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        de.greenrobot.event.EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(listener);
        checker(null);
        System.clearProperty("gallery.server");
        server.stop();
    }

    private static void checker(NetworkChecker checker) throws Exception {
        Field instance = NetworkChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, checker);
    }

    private boolean posted(int type) {
        for (BackupEvent e : events) {
            if (e.type == type) {
                return true;
            }
        }
        return false;
    }

    /** The run ends in the service's "cloud space full" event (6), not the account-error one (7). */
    @Test
    public void fullCloudSpaceEndsTheBackupAsSpaceFull() throws Exception {
        controller = Robolectric.buildService(BackupService.class).create();
        BackupService service = ((BackupBinder) controller.get().onBind(new Intent(app, BackupService.class))).getService();
        File file = new File(app.getCacheDir(), "IMG_FULL.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        CloudImageInfo image = new CloudImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = file.getName();
        image.size = 4096;
        image.modifyTime = file.lastModified();
        image.albumId = 9;
        image.uploadState = UploadState.WAITING.getValue();
        AlbumItem album = new AlbumItem();
        album.albumId = 9;
        album.title = "Camera";
        album.imageCount = 1;
        album.uploadState = UploadState.WAITING.getValue();
        CloudAlbumDb.getInstance(app, ACCOUNT).insertAlbum(album);
        ArrayList<CloudImageInfo> images = new ArrayList<>();
        images.add(image);
        assertTrue(service.uploadAlbumImages(album, images) > 0);

        long until = System.currentTimeMillis() + 30000;
        while (!posted(6) && !posted(7) && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(posted(6));
        assertTrue(!posted(7));
        assertEquals(0, server.store().used(ACCOUNT));
    }
}
