package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.SelectPhotoGridAdapter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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

    private static void addPhoto(String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = 3;
        image.createTime = 1718000000000L;
        image.modifyTime = 1718000000000L;
        ImageManager.getInstance().addOrUpdateImage(image);
    }

    /** Upload opens the photo picker with the "Upload wallpaper" button; it offers the phone's still photo and no GIF. */
    @Test
    public void uploadPickerOffersNoGif() throws Exception {
        addPhoto("beach.jpg");
        addPhoto("dance.gif");
        PrefStore.getInstance().putBoolean("IS_U_W_L_D", true);
        MyWallpaperActivity screen = openFromBeautifulWall();
        screen.findViewById(R.id.iv_upload_wallpaper).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCloudPhotoActivity.class.getName(), pick.getComponent().getClassName());
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick).setup().get();
        assertEquals("Upload wallpaper", ((TextView) picker.findViewById(R.id.tv_bottom_wide)).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.editor_bottom_bar).getVisibility());

        SelectTimelineFragment photos = null;
        for (Fragment tabs : picker.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                if (page instanceof SelectTimelineFragment && photos == null) {
                    photos = (SelectTimelineFragment) page;
                }
            }
        }
        RecyclerView grid = photos.getView().findViewById(R.id.rv_recycler_view);
        SelectPhotoGridAdapter adapter = (SelectPhotoGridAdapter) grid.getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 100 && offered.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int n = 0; n < adapter.getItemCount(); n++) {
                if (adapter.getItemAt(n) != null && adapter.getItemAt(n).imageInfo != null) {
                    offered.add(new File(adapter.getItemAt(n).imageInfo.path).getName());
                }
            }
        }
        assertEquals(1, offered.size());
        assertEquals("beach.jpg", offered.get(0));
    }

    /** In the upload picker, "choose all" on a day's header picks that day's photo. */
    @Test
    public void dayHeaderChooseAllPicksItsPhoto() throws Exception {
        addPhoto("beach.jpg");
        PrefStore.getInstance().putBoolean("IS_U_W_L_D", true);
        MyWallpaperActivity screen = openFromBeautifulWall();
        screen.findViewById(R.id.iv_upload_wallpaper).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick).setup().get();

        SelectTimelineFragment photos = null;
        for (Fragment tabs : picker.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                if (page instanceof SelectTimelineFragment && photos == null) {
                    photos = (SelectTimelineFragment) page;
                }
            }
        }
        RecyclerView grid = photos.getView().findViewById(R.id.rv_recycler_view);
        SelectPhotoGridAdapter adapter = (SelectPhotoGridAdapter) grid.getAdapter();
        for (int i = 0; i < 100 && adapter.getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals("beach.jpg", new File(adapter.getItemAt(1).imageInfo.path).getName());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_backup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.getItemAt(1).selected);
    }
}
