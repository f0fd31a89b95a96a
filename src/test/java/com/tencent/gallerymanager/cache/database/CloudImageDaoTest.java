package com.tencent.gallerymanager.cache.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.cloud.database.convert.CloudImageMapper;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's cloud photo list keeps each photo's place as the cloud gave it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudImageDaoTest {
    @After
    public void tearDown() {
        CloudImageDao.clearInstance();
    }

    @Test
    public void aStoredPhotoKeepsItsLongitude() {
        Application app = RuntimeEnvironment.getApplication();
        CloudImageInfo photo = new CloudImageInfo();
        photo.displayName = "0a1b2c";
        photo.albumType = 1;
        photo.latitude = 23.13f;
        photo.longitude = 113.27f;
        CloudDatabaseHelper.getDatabase(app, "10001").insert("cloud_image", null, CloudImageMapper.imageInfoToValues(photo));

        CloudImageInfo stored = CloudImageDao.getInstance(app, "10001").getImagesBySha("0a1b2c").get(0);
        assertEquals(23.13f, stored.latitude, 0.0001f);
        assertEquals(113.27f, stored.longitude, 0.0001f);
    }
}
