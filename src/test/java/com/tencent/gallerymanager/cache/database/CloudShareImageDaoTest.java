package com.tencent.gallerymanager.cache.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import common.foundation.platform.app.base.context.AppContextHolder;

/** Shared album photos in the account's cloud database: a batch update either saves every photo or reports that none was saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudShareImageDaoTest {
    private static CloudShareImageInfo photo(String sha, long size) {
        CloudShareImageInfo info = new CloudShareImageInfo();
        info.displayName = sha;
        info.albumType = 7;
        info.albumId = 10001L;
        info.size = size;
        return info;
    }

    @Test
    public void updateWithAPhotoNotStoredSavesNothingAndSaysSo() {
        CloudShareImageDao.clearInstance();
        CloudDatabaseHelper.closeDatabase();
        CloudShareImageDao dao = CloudShareImageDao.getInstance(RuntimeEnvironment.getApplication(), "share_account");
        CloudShareImageInfo lake = photo("lake-sha", 100);
        assertTrue(dao.insertAll(new ArrayList<>(Arrays.asList(lake))));

        lake.size = 200;
        CloudShareImageInfo hill = photo("hill-sha", 300);
        assertFalse(dao.updateAll(new ArrayList<>(Arrays.asList(lake, hill))));
        assertEquals(100, dao.queryBySha("lake-sha").get(0).size);
    }

    @Test
    public void photosSavedAgainAfterALocalResetAreStored() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        CloudShareImageDao.clearInstance();
        CloudDatabaseHelper.closeDatabase();
        CloudShareImageDao dao = CloudShareImageDao.getInstance(RuntimeEnvironment.getApplication(), "share_reset");
        CloudShareImageInfo pond = photo("pond-sha", 100);
        pond.status3 = 1;
        pond.createTime = 1600000000000L;
        dao.saveAll(new ArrayList<>(Arrays.asList(pond)));
        assertEquals(1, dao.count());
        dao.release();
        dao.init();

        dao.saveAll(new ArrayList<>(Arrays.asList(pond)));
        assertEquals(1, dao.count());
    }
}
