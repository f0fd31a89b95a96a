package com.tencent.gallerymanager.service.downloadapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadAppInfo;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
        DownloadAppLocalService local = Robolectric.buildService(DownloadAppLocalService.class).create().get();
        DownloadAppService remote = Robolectric.buildService(DownloadAppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadAppLocalService.class),
                new ComponentName(app, DownloadAppLocalService.class), local.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadAppService.class),
                new ComponentName(app, DownloadAppService.class), remote.onBind(new Intent()));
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
}
