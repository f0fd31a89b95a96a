package com.tencent.gallerymanager.service.downloadapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadCallback;
import com.tencent.gallerymanager.service.downloadapp.aidl.IDownloadService;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadInfoParcelable;
import com.tencent.gallerymanager.service.downloadapp.aidl.LDownloadMsgParcelable;

import common.foundation.platform.app.base.context.AppContextHolder;
import download.manager.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadAppServiceTest {

    /** Bound as DownloadAppLocalService binds it: listener first, then the download request. */
    @Test
    public void apkAlreadyInTheSaveDirIsReportedFinishedToTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        File dir = new File(app.getCacheDir(), "apk");
        dir.mkdirs();
        new File(dir, "demo.apk").createNewFile();

        DownloadAppService service = Robolectric.buildService(DownloadAppService.class).create().get();
        IDownloadService binder = IDownloadService.Stub.asInterface(service.onBind(new Intent()));
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<LDownloadMsgParcelable> last = new AtomicReference<>();
        binder.registerListener(dir.getPath(), new IDownloadCallback.Stub() {
            @Override
            public void onProgress(LDownloadMsgParcelable msg) {
                last.set(msg);
                reported.countDown();
            }
        });
        LDownloadInfoParcelable info = new LDownloadInfoParcelable();
        info.setName("demo.apk");
        info.setUrl("http://127.0.0.1:9/demo.apk");
        binder.download(dir.getPath(), Collections.singletonList(info));

        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertEquals("demo.apk", last.get().getAppName());
        assertEquals(DownloadStatus.Status.STATUS_SINGLE_FINSH.toInt(), last.get().getStatus());
    }
}
