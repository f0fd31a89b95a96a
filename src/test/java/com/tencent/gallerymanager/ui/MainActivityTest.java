package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.ActionEvent;
import com.tencent.gallerymanager.ui.fragment.TimelineFragment;

import common.foundation.platform.app.base.context.AppContextHolder;
import de.greenrobot.event.EventBus;

import org.junit.Before;
import com.tencent.gallerymanager.prefs.StoragePaths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        StoragePaths.init();
    }

    private MainActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (from != null) {
            intent.putExtra("extra_from", from);
        }
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private String title(MainActivity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }

    /** Opened plainly: the photos tab is selected and its timeline page (source 1) is shown; a tap on the cloud tab switches page and title. */
    @Test
    public void opensOnTimelineAndSwitchesTabs() {
        MainActivity screen = open(null);
        ViewPager pager = screen.findViewById(R.id.main_vp);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.photos_tab_tv).isSelected());
        assertEquals("Photos", title(screen));
        TimelineFragment timeline = (TimelineFragment) screen.fragments.get(0);
        assertEquals(1, timeline.getArguments().getInt("key_source"));
        assertTrue(timeline.isAdded());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.folder_iv).getVisibility());

        screen.findViewById(R.id.cloud_album_tab_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Cloud photo albums", title(screen));
        assertTrue(screen.findViewById(R.id.cloud_album_tab_tv).isSelected());
        assertFalse(screen.findViewById(R.id.photos_tab_tv).isSelected());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.folder_iv).getVisibility());
    }

    /** "extra_from" = "more" opens on the More page, which has no edit button. */
    @Test
    public void extraFromMoreOpensMorePage() {
        MainActivity screen = open("more");
        ViewPager pager = screen.findViewById(R.id.main_vp);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("More", title(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.photo_editor_button).getVisibility());
    }

    /** An ActionEvent of action 1 moves the pager to the event's page; other actions are ignored. */
    @Test
    public void actionEventOneSwitchesPage() {
        MainActivity screen = open(null);
        ViewPager pager = screen.findViewById(R.id.main_vp);
        EventBus.getDefault().post(new ActionEvent(2, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        EventBus.getDefault().post(new ActionEvent(1, 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Cloud photo albums", title(screen));
    }
}
