package com.tencent.gallerymanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.storage.MmkvPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cached-count rule of the usage report: a stored time lets one recount through per interval. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {
    @Before
    public void initStore() {
        MmkvPreferences.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void intervalExpiresOncePerInterval() {
        assertTrue(TimeUtils.isIntervalExpired("R_G_C_T", 7200000L));
        assertFalse(TimeUtils.isIntervalExpired("R_G_C_T", 7200000L));

        PrefStore.getInstance().putLong("R_G_C_T", System.currentTimeMillis() - 7200001L);
        assertTrue(TimeUtils.isIntervalExpired("R_G_C_T", 7200000L));
    }

    @Test
    public void clockSetBackCountsAsExpired() {
        PrefStore.getInstance().putLong("A_G_C_T", System.currentTimeMillis() + 60000L);
        assertTrue(TimeUtils.isIntervalExpired("A_G_C_T", 7200000L));
    }
}
