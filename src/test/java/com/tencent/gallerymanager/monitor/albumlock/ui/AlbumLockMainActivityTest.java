package com.tencent.gallerymanager.monitor.albumlock.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.model.LockedPackageStore;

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
public class AlbumLockMainActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private AlbumLockMainActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumLockMainActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AlbumLockMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumLockMainActivity.class, intent).setup().get();
    }

    /** Lock off shows the start bar; lock on hides it, and with no app locked the resumed page keeps the soft-lock hint. */
    @Test
    public void showsStartBarOnlyWhileTheLockIsOff() {
        LockedPackageStore.setAlbumLockEnabled(RuntimeEnvironment.getApplication(), false);
        AlbumLockMainActivity off = open();
        assertEquals("Pick the apps whose photos you want to lock", ((TextView) off.findViewById(R.id.soft_lock)).getText().toString());
        assertEquals(View.VISIBLE, off.findViewById(R.id.soft_lock_start).getVisibility());
        assertEquals(View.VISIBLE, off.findViewById(R.id.rl_bottom).getVisibility());

        LockedPackageStore.setAlbumLockEnabled(RuntimeEnvironment.getApplication(), true);
        AlbumLockMainActivity on = open();
        assertEquals("Pick the apps whose photos you want to lock", ((TextView) on.findViewById(R.id.soft_lock)).getText().toString());
        assertEquals(View.GONE, on.findViewById(R.id.soft_lock_start).getVisibility());
        assertEquals(View.GONE, on.findViewById(R.id.rl_bottom).getVisibility());
    }
}
