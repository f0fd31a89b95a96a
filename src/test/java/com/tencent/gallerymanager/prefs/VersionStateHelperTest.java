package com.tencent.gallerymanager.prefs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionStateHelperTest {

    @After
    public void tearDown() {
        VersionStateHelper.reset();
    }

    /** After an upgrade the welcome guide shows, and still shows on the next start while it has not been passed. */
    @Test
    public void welcomeShowsAgainOnNextStartUntilPassed() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 960;
        PrefStore.getInstance().putInt("V_S_H_V_C", 950);

        VersionStateHelper.reset();
        assertTrue(VersionStateHelper.shouldShowWelcome());

        VersionStateHelper.reset();
        assertTrue(VersionStateHelper.shouldShowWelcome());
    }
}
