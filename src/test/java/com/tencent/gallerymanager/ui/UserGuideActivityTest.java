package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome guide on the first start after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Test
    public void upgradeShowsTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        PrefStore.getInstance().putInt("V_S_H_V_C", 1);
        VersionStateHelper.reset();

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertTrue(guide.findViewById(R.id.enter_btn).isShown());
    }
}
