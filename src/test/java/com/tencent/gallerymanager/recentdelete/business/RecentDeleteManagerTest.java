package com.tencent.gallerymanager.recentdelete.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.model.RecentDeleteInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentDeleteManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private static RecentDeleteInfo record(File original, File hidden) {
        RecentDeleteInfo info = new RecentDeleteInfo(0);
        info.path = original.getAbsolutePath();
        info.filePath = hidden.getAbsolutePath();
        info.size = 3;
        info.deleteTime = System.currentTimeMillis();
        return info;
    }

    /** Recovering moves a binned file back to its original folder and drops its record; a record with no file left stays. */
    @Test
    public void recoverMovesFileBackAndKeepsFailedRecord() throws Exception {
        File bin = tmp.newFolder("bin");
        File hidden = new File(bin, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(hidden)) {
            out.write(new byte[]{1, 2, 3});
        }
        File original = new File(tmp.getRoot(), "DCIM/a.jpg");
        RecentDeleteInfo ok = record(original, hidden);
        RecentDeleteInfo lost = record(new File(tmp.getRoot(), "DCIM/b.jpg"), new File(bin, "b.jpg"));
        RecentDeleteDao.getInstance().insertAll(new ArrayList<>(Arrays.asList(ok, lost)));
        int before = RecentDeleteManager.getRecentDeleteList(true).size();

        assertFalse(RecentDeleteManager.recoverItems(new ArrayList<RecentDeleteInfo>(), null));
        assertTrue(RecentDeleteManager.recoverItems(new ArrayList<>(Arrays.asList(ok, lost)), null));

        assertTrue(original.exists());
        assertFalse(hidden.exists());
        ArrayList<RecentDeleteInfo> left = RecentDeleteManager.getRecentDeleteList(true);
        assertEquals(before - 1, left.size());
        boolean lostKept = false;
        for (RecentDeleteInfo i : left) {
            lostKept |= lost.filePath.equals(i.filePath);
        }
        assertTrue(lostKept);
    }
}
