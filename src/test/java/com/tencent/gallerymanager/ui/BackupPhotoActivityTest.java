package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudspace.faceclassify.CloudPhotoFragment;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupPhotoActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private BackupPhotoActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BackupPhotoActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BackupPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CloudAlbum_Whole", intent.getStringExtra("key_staytime"));
        BackupPhotoActivity screen = Robolectric.buildActivity(BackupPhotoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The screen opens on the cloud timeline (CloudPhotoFragment) under the main top bar, search bar and shade hidden. */
    @Test
    public void opensOnTheCloudTimeline() {
        BackupPhotoActivity screen = open();
        assertEquals(screen.getString(R.string.str_all_cloud_pic),
                ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.time_line_content) instanceof CloudPhotoFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_line_content).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.album_content).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cloud_search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_content_shade).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_chosen_wording).getVisibility());
    }

    /** title_expand opens the tag search (mode 1: search bar, shade); back with no tag chosen returns to mode 0 and keeps the screen. */
    @Test
    public void tagSearchOpensAndBackClosesIt() {
        BackupPhotoActivity screen = open();
        screen.findViewById(R.id.title_expand).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_top_bar_search).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.main_top_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_content_shade).getVisibility());
        assertTrue(screen.findViewById(R.id.title_expand).isSelected());

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_top_bar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.main_top_bar_search).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_content_shade).getVisibility());
        assertFalse(screen.isFinishing());
    }

    /** A tap on the shade over the content closes the open tag panel; with no tag chosen the main top bar returns. */
    @Test
    public void shadeTapClosesTheTagPanel() {
        BackupPhotoActivity screen = open();
        screen.findViewById(R.id.title_expand).performClick();
        View shade = screen.findViewById(R.id.iv_content_shade);
        assertEquals(View.VISIBLE, shade.getVisibility());
        long now = android.os.SystemClock.uptimeMillis();
        assertTrue(shade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(shade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0)));
        assertEquals(View.INVISIBLE, shade.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_top_bar).getVisibility());
    }
}
