package com.tencent.gallerymanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Lock records through the album-lock database: an upsert updates an existing package's row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockDaoTest {
    private static LockDao.LockEntry entry(String pkg, boolean locked) {
        LockDao.LockEntry e = new LockDao.LockEntry();
        e.packageName = pkg;
        e.installed = true;
        e.locked = locked;
        return e;
    }

    @Test
    public void upsertUpdatesTheRowAndQueryReturnsOnlyLockedPackages() {
        LockDao dao = LockDao.getInstance(RuntimeEnvironment.getApplication());
        dao.upsertEntry(entry("com.example.a", true));
        dao.upsertEntry(entry("com.example.b", true));
        dao.upsertEntry(entry("com.example.a", false));

        assertEquals(Collections.singletonList("com.example.b"), dao.queryLockedPackages());

        dao.upsertEntry(entry("com.example.a", true));
        assertTrue(dao.queryLockedPackages().containsAll(Arrays.asList("com.example.a", "com.example.b")));
        assertEquals(2, dao.queryLockedPackages().size());
    }
}
