package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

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
@Config(application = android.app.Application.class)
public class MyWallpaperActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private MyWallpaperActivity openFromBeautifulWall() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyWallpaperActivity.start(caller, 2);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("default_select", 0));
        return Robolectric.buildActivity(MyWallpaperActivity.class, intent).setup().get();
    }

    /** Without the locker app only the wallpaper page exists, its tab lit and upload shown. */
    @Test
    public void withoutLockerShowsOnlyWallpaperPage() {
        MyWallpaperActivity screen = openFromBeautifulWall();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_lock_screen_layout).getVisibility());
        assertTrue(screen.findViewById(R.id.tab_wallpaper_tv).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_upload_wallpaper).getVisibility());
    }

    /** With the locker app two pages exist; the caller's 2 opens the wallpaper tab and a tab tap switches. */
    @Test
    public void withLockerOpensWallpaperTabAndSwitchesOnTap() {
        PackageInfo locker = new PackageInfo();
        locker.packageName = "com.tencent.belnonor";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(locker);

        MyWallpaperActivity screen = openFromBeautifulWall();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tab_wallpaper_tv).isSelected());

        screen.findViewById(R.id.tab_lock_screen_layout).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tab_lock_screen_tv).isSelected());
        assertFalse(screen.findViewById(R.id.tab_wallpaper_tv).isSelected());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_upload_wallpaper).getVisibility());
    }
}
