package com.tencent.gallerymanager;

import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.tencent.gallerymanager.prefs.PrefStore;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The start's background steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBootstrapTest {

    /** On the first launch no boot time is stored yet, so the one taken now is saved. */
    @Test
    public void theFirstLaunchSavesTheBootTime() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Method recordBootTime = AppBootstrap.class.getDeclaredMethod("recordBootTime");
        recordBootTime.setAccessible(true);
        recordBootTime.invoke(new AppBootstrap(RuntimeEnvironment.getApplication()));

        assertNotEquals(-1L, PrefStore.getInstance().getLong("", -1));
    }
}
