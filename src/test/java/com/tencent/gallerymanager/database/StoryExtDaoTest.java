package com.tencent.gallerymanager.database;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareTarget;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Share marks of stories in story_ext: a second save of a key merges its mask into the stored row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryExtDaoTest {

    @Test
    public void savingAKeyAgainMergesTheMaskAndAnotherThreadCanStillRead() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        StoryExtDao dao = StoryExtDao.getInstance();
        ShareTarget first = ShareTarget.fromKey("20160305 story ext");
        dao.save(first);
        ShareTarget again = ShareTarget.fromKey("20160305 story ext");
        again.mask = ShareTarget.storyMask;
        dao.save(again);

        FutureTask<HashMap<String, ShareTarget>> read = new FutureTask<>(dao::queryAll);
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        HashMap<String, ShareTarget> all = read.get(10, TimeUnit.SECONDS);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 1}, all.get("20160305 story ext").mask);
    }
}
