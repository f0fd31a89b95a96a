package com.tencent.gallerymanager.recentdelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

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
public class RecentDeleteActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private RecentDeleteActivity open(String key) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RecentDeleteActivity.start(caller, key);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(RecentDeleteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecentDeleteActivity.class, intent).setup().get();
    }

    /** Opened from the tools card: the local bin tab with its 7-day tip; the cloud tab shows the 30-day tip. */
    @Test
    public void fromToolsShowsLocalBinAndCloudTabShowsThirtyDays() {
        RecentDeleteActivity screen = open(null);
        ViewPager pager = screen.findViewById(R.id.vp_recent_delete);
        TextView tip = screen.findViewById(R.id.tv_recent_delete_tip);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tab_local).isSelected());
        assertEquals(screen.getString(R.string.delete_after_7_days), tip.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_recent_delete_bottom).getVisibility());

        screen.findViewById(R.id.tab_cloud).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tab_cloud).isSelected());
        assertEquals("Deleted after 30 days", tip.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_extend).getVisibility());
    }

    /** Opened from the VIP benefit page ("cloud_space"): the cloud bin tab is shown. */
    @Test
    public void fromCloudSpaceOpensCloudBin() {
        RecentDeleteActivity screen = open("cloud_space");
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_recent_delete)).getCurrentItem());
        assertTrue(screen.findViewById(R.id.tab_cloud).isSelected());
        assertFalse(screen.findViewById(R.id.tab_local).isSelected());
    }

    /** A fragment reporting edit mode (4) shows the editor bar and action bar and hides the tabs; 5 restores them. */
    @Test
    public void editModeSwapsBars() {
        RecentDeleteActivity screen = open(null);
        screen.onCountChanged(4);
        screen.onTextResult("2 selected", 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.include_editor_top_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_recent_delete_bottom).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_tab_select).getVisibility());
        assertEquals("2 selected", ((TextView) screen.findViewById(R.id.tv_editor_title)).getText().toString());

        screen.onCountChanged(5);
        assertEquals(View.GONE, screen.findViewById(R.id.include_editor_top_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tab_select).getVisibility());
    }
}
