package com.tencent.gallerymanager.cache.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** Face cluster covers in the account's cloud database: a new list from the server replaces the stored one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceClusterHeadDaoTest {
    @Test
    public void replacingWithAnEmptyListRemovesTheStoredCovers() {
        FaceClusterHeadDao.clearInstance();
        CloudDatabaseHelper.closeDatabase();
        FaceClusterHeadDao dao = FaceClusterHeadDao.getInstance(RuntimeEnvironment.getApplication(), "face_account");
        FaceClusterHead head = new FaceClusterHead();
        head.clusterId = 3;
        head.headSha = "head-sha";
        assertTrue(dao.replaceAll(Collections.singletonList(head)));

        assertTrue(dao.replaceAll(new ArrayList<FaceClusterHead>()));
        assertEquals(0, dao.getAllHeads().size());
    }
}
