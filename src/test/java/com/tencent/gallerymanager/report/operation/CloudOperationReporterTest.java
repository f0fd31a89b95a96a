package com.tencent.gallerymanager.report.operation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import BELVELIA.UserOperationItem;

import com.tencent.gallerymanager.database.UserOperationDao;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** What the user did with photos is queued in the user-operation table, one row per photo, and the table is emptied once the server took it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudOperationReporterTest {

    private static ImageInfo image(String path, String sha) {
        ImageInfo info = new ImageInfo();
        info.path = path;
        info.sha = sha;
        return info;
    }

    @Test
    public void aBatchOfPhotosIsQueuedOneRowEachWithTypeAndSceneAndSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudOperationReporter.getInstance().reportOperation(app,
                Arrays.asList(image("/a.jpg", "s1"), image("/b.jpg", "s2")), 2, 10);

        ArrayList<UserOperationItem> rows = UserOperationDao.getInstance(app).queryAll();
        rows.sort(Comparator.comparingInt(item -> item.photoPos));
        assertEquals(2, rows.size());
        assertEquals("s1", rows.get(0).sha);
        assertEquals("s2", rows.get(1).sha);
        assertEquals(1, rows.get(1).photoPos);
        assertEquals(1, rows.get(0).isBatch);
        assertEquals(2, rows.get(0).typeId);
        assertEquals(10, rows.get(1).sceneId);

        AppContextHolder.init(app);
        CloudServer server = CloudServer.start(0, 1 << 20);
        System.setProperty("gallery.server", server.url());
        try {
            CloudOperationReporter.getInstance().reportToCloud(app);
        } finally {
            System.clearProperty("gallery.server");
            server.stop();
        }
        assertEquals(0, UserOperationDao.getInstance(app).queryAll().size());
    }
}
