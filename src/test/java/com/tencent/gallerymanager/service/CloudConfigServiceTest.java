package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStorage;
import com.tencent.gallerymanager.cloudconfig.configfile.manager.ConfigFileStore;
import com.tencent.gallerymanager.event.ImageDownloadEvent;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.tmf.shark.server.CloudServer;

import org.greenrobot.eventbus.EventBus;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import BELVELIA.GetCosUploadCfgReq;
import BELVELIA.GetCosUploadCfgResp;
import BELVELIA.MobileInfo;
import BELVELIA.PhotoInfo;
import app.storage.TeaCrypto;
import common.foundation.platform.app.base.context.AppContextHolder;

/** CloudConfigService started with the "cloudconfigcommand" extra its onStartCommand reads, the server replacement behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudConfigServiceTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private CloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 8 * 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharkNetworkManager.getInstance().init(app, false);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // No pull has run yet on this device: no throttle stamp, no deadline.
        PrefStore.getInstance().putLong("C_CO_U_I_T", 0L);
        PrefStore.getInstance().putLong("C_C_C_T", 0L);
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private ServiceController<CloudConfigService> start(int command) {
        Intent intent = new Intent(app, CloudConfigService.class).putExtra("cloudconfigcommand", command);
        ServiceController<CloudConfigService> controller = Robolectric.buildService(CloudConfigService.class, intent);
        controller.create().startCommand(0, 1);
        return controller;
    }

    /** Command 2 pulls the config: the effect list the server publishes (file 40560) is fetched, checked and applied. */
    @Test
    public void pullCommandAppliesConfigFileServerPublishes() throws Exception {
        String effects = "sparkle\r\nsnow";
        server.putConfigFile(40560, 1700000000, TeaCrypto.encryptBytes(effects.getBytes(StandardCharsets.UTF_8)));
        File applied = new File(StoragePaths.getDynamicEffectDir() + "dynamic_effect.txt");

        ServiceController<CloudConfigService> controller = start(2);
        long until = System.currentTimeMillis() + 20000;
        while (!(applied.exists() && ConfigFileStore.getSuccessConfigFileMd52(40560) != null)
                && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(effects, new String(Files.readAllBytes(applied.toPath()), StandardCharsets.UTF_8));
        assertEquals(effects, new String(ConfigFileStorage.loadConfigFile(40560).data, StandardCharsets.UTF_8));
        controller.destroy();
    }

    /** Command 2 pulls the config at once; the server can't be reached, so the retry deadline becomes 1 to 2 hours. */
    @Test
    public void pullCommandAsksServerAndSetsRetryDeadlineOnFailure() throws Exception {
        server.stop();
        long before = System.currentTimeMillis();
        ServiceController<CloudConfigService> controller = start(2);
        assertTrue(PrefStore.getInstance().getLong("C_CO_U_I_T", 0L) >= before);
        long until = System.currentTimeMillis() + 20000;
        while (PrefStore.getInstance().getLong("C_C_C_T", 0L) > before + 2 * HOUR + 60000
                && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        long deadline = PrefStore.getInstance().getLong("C_C_C_T", 0L);
        assertTrue(deadline >= before + HOUR);
        assertTrue(deadline <= System.currentTimeMillis() + 2 * HOUR);
        controller.destroy();
    }

    /** An image download event reaching the running service fetches the image from the server into the given path. */
    @Test
    public void imageDownloadEventSavesImageFromServer() throws Exception {
        byte[] content = new byte[64 * 1024];
        new Random(9).nextBytes(content);
        String url = putOnServer("sha-img", content);
        File target = new File(app.getFilesDir(), "cmd/banner.jpg");
        ServiceController<CloudConfigService> controller = start(-1);

        EventBus.getDefault().post(new ImageDownloadEvent(7, url, target.getAbsolutePath()));
        long until = System.currentTimeMillis() + 20000;
        while (!target.exists() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        controller.destroy();
    }

    /** pullCloudConfigIfCooledDown starts the pull (command 2) only once the stored deadline has passed. */
    @Test
    public void pullIfCooledDownWaitsForDeadline() {
        PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() + HOUR);
        CloudConfigService.pullCloudConfigIfCooledDown();
        assertNull(shadowOf(app).getNextStartedService());

        PrefStore.getInstance().putLong("C_C_C_T", System.currentTimeMillis() - 1);
        CloudConfigService.pullCloudConfigIfCooledDown();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CloudConfigService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("cloudconfigcommand", -1));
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
}
