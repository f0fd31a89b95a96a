package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.ActivityStack;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyAlbumGuideActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened from the baby local album with no baby faces found: goes straight on to the album info screen and closes. */
    @Test
    public void noBabyFacesForwardsToAlbumInfo() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BabyAlbumGuideActivity.startWithIndex(caller, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("key_jumper_index", 0));

        BabyAlbumGuideActivity screen = Robolectric.buildActivity(BabyAlbumGuideActivity.class, intent).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BabyAlbumInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
