package com.tencent.gallerymanager.cache.database;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudRecycleDatabaseTest {

    @After
    public void tearDown() {
        CloudRecycleDatabase.clearInstance();
        CloudDatabaseHelper.closeDatabase();
    }

    /** An update of a record the recycle bin does not hold is rolled back and reported as failed. */
    @Test
    public void updateOfMissingRecordReportsFailure() {
        CloudRecycleDatabase store = CloudRecycleDatabase.getInstance(RuntimeEnvironment.getApplication(), "rb");
        CloudRecycleImageInfo info = new CloudRecycleImageInfo();
        info.displayName = "sha-missing";
        info.albumType = 1;
        ArrayList<CloudRecycleImageInfo> list = new ArrayList<>();
        list.add(info);

        assertFalse(store.updateBatch(list));
    }
}
