package com.tencent.gallerymanager.transmitcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.transmitcore.network.NetworkChecker;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A backup photo the cloud has no room for, through TransmitService to the server replacement (capacity 1 KiB). */
@RunWith(RobolectricTestRunner.class)
public class UploadSpaceFullTest {
    private CloudServer server;
    private Application app;
    private ITransmitService binder;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        SharkNetworkManager.getInstance().init(app, false);
        // The connectivity probe the uploader asks before giving up answers as on an open network.
        OkHttpClient probe = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).message("OK")
                .code(chain.request().url().host().startsWith("connectivity-probe") ? 204 : 200)
                .body(ResponseBody.create("mmgr", MediaType.get("text/html"))).build()).build();
        checker(new NetworkChecker(probe));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        TransmitService service = Robolectric.buildService(TransmitService.class).create().get();
        binder = ITransmitService.Stub.asInterface(service.onBind(new Intent(app, TransmitService.class)));
    }

    @After
    public void tearDown() throws Exception {
        checker(null);
        System.clearProperty("gallery.server");
        server.stop();
    }

    private static void checker(NetworkChecker checker) throws Exception {
        Field instance = NetworkChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, checker);
    }

    /** The photo fails as "cloud space full" (1018), not as an expired login (1002) that blocks the account; the transfer state shows it failed, not done. */
    @Test
    public void fullCloudSpaceFailsThePhotoAsSpaceFull() throws Exception {
        PMobileInfo mobile = new PMobileInfo();
        mobile.accountClientId = "dave";
        mobile.loginKey = server.store().handOutLoginKey("dave");
        binder.setAccount("dave", mobile);
        binder.addStateListener(TransmitManager.getInstance().getUploadListenerAlt());

        File file = new File(app.getCacheDir(), "IMG_FULL.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        UploadPhotoInfo photo = new UploadPhotoInfo();
        photo.path = file.getAbsolutePath();
        photo.status = 1;
        binder.addUploadPhoto(photo);

        UploadPhotoInfo failed = null;
        long until = System.currentTimeMillis() + 20000;
        while (failed == null && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            List<UploadPhotoInfo> batch = binder.getUploadPhotoBatch(1, 0);
            if (batch != null) {
                for (UploadPhotoInfo p : batch) {
                    if (photo.path.equals(p.path) && p.uploadState == 3) {
                        failed = p;
                    }
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(failed);
        assertEquals(1018, failed.errorCode);
        assertFalse(AppConfig.getBoolean(app, "T_A_E_dave", false));
        assertEquals(3, TransmitStateManager.getInstance().getUploadState(photo.path));
        assertEquals(0, server.store().used("dave"));
    }
}
