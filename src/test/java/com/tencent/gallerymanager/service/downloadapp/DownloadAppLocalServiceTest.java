package com.tencent.gallerymanager.service.downloadapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.model.CardAdInfo;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
import com.tencent.gallerymanager.ui.main.webview.DownloadAppWebViewActivity;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadAppLocalServiceTest {
    private CloudServer server;
    private Application app;
    private final AtomicReference<DownloadItem> lastItem = new AtomicReference<>();

    @Subscribe
    public void onEvent(DownloadItem item) {
        lastItem.set(item);
    }

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 64 * 1024);
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A download asked through DownloadAppLocalClient (as DownloadAppUtils asks it) reaches the local service,
     * which binds the download service; an app already downloaded is finished at once, told to the screens under
     * its file name, and handed to the installer.
     */
    @Test
    public void requestThroughClientFinishesStoredApkAndOpensInstaller() throws Exception {
        bindServices();
        new File(StoragePaths.getApkDir()).mkdirs();
        new File(StoragePaths.getApkDir(), "demo.apk").createNewFile();

        DownloadAppInfo info = new DownloadAppInfo();
        info.appName = "Demo";
        info.fileName = "demo.apk";
        info.downloadUrl = server.url() + "/demo.apk";
        List<DownloadAppInfo> infos = new ArrayList<>();
        infos.add(info);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = infos;
        EventBus.getDefault().register(this);
        DownloadAppLocalClient.getInstance().sendMessage(msg);

        Intent install = null;
        long until = System.currentTimeMillis() + 5000;
        while (install == null && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        EventBus.getDefault().unregister(this);
        assertEquals("demo.apk", lastItem.get().name);
        assertEquals(DownloadItem.DownloadStatus.STATUS_FINISH, lastItem.get().status);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * The download page (opened as an ad's jump opens it) hands an .apk link tapped on it to the service, which
     * fetches that address: the server gets the request and the package lands byte-equal in the apk dir.
     */
    @Test
    public void downloadPageLinkIsFetchedIntoApkDir() throws Exception {
        bindServices();
        ActivityStack.getInstance().init();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        byte[] apk = new byte[30000];
        new Random(72).nextBytes(apk);
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/dl/", ex -> {
            asked.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        pages.start();
        DownloadAppInfo ad = new DownloadAppInfo();
        ad.cardAdInfo = new CardAdInfo(0, 7, 7201);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadAppWebViewActivity.launch(caller, "Our apps", "http://127.0.0.1/apps.html", ad);
        DownloadAppWebViewActivity page = Robolectric.buildActivity(DownloadAppWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        String link = "http://127.0.0.1:" + pages.getAddress().getPort() + "/dl/quince-planner.apk";

        EventBus.getDefault().register(this);
        shadowOf((WebView) page.findViewById(R.id.web_view)).getDownloadListener()
                .onDownloadStart(link, "", null, "application/vnd.android.package-archive", apk.length);
        File saved = new File(StoragePaths.getApkDir(), "quince-planner.apk");
        long until = System.currentTimeMillis() + 10000;
        while (!(lastItem.get() != null && lastItem.get().status == DownloadItem.DownloadStatus.STATUS_FINISH)
                && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        EventBus.getDefault().unregister(this);
        pages.stop(0);
        assertTrue(asked.toString(), asked.contains("/dl/quince-planner.apk"));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    private void bindServices() {
        DownloadAppLocalService local = Robolectric.buildService(DownloadAppLocalService.class).create().get();
        DownloadAppService remote = Robolectric.buildService(DownloadAppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadAppLocalService.class),
                new ComponentName(app, DownloadAppLocalService.class), local.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadAppService.class),
                new ComponentName(app, DownloadAppService.class), remote.onBind(new Intent()));
    }
}
