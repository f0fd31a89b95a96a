package com.tencent.gallerymanager.report.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Usage records are kept until an upload (6004) is answered; then the store is emptied and the upload time stamped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoUploaderTest {

    @Test
    public void recordsAreSentOnceAndTheStoreEmptied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        SoftUseLogStore logs = SoftUseLogStore.getInstance(app);
        CloudServer server = CloudServer.start(0, 1 << 20);
        System.setProperty("gallery.server", server.url());
        try {
            UserInfoUploader uploader = new UserInfoUploader();
            uploader.onState(81000);
            uploader.onCount(81001, 4);
            for (int i = 0; i < 100 && logs.getAllLog().size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, logs.getAllLog().size());

            uploader.onFinish();
            for (int i = 0; i < 200 && PrefStore.getInstance().getLong("S_U_U_L", 0) == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(PrefStore.getInstance().getLong("S_U_U_L", 0) > 0);
            assertEquals(0, logs.getAllLog().size());
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
