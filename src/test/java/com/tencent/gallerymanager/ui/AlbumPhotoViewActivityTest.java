package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.event.PhotoLocationEvent;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;

import common.foundation.platform.app.base.context.AppContextHolder;
import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumPhotoViewActivityTest {
    private final ArrayList<PhotoLocationEvent> posted = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    public void onEvent(PhotoLocationEvent event) {
        posted.add(event);
    }

    private static AlbumImageItem photo(String name, long taken) {
        AlbumImageItem item = new AlbumImageItem();
        item.path = "/sdcard/DCIM/" + name;
        item.sha = name;
        item.takenTime = taken;
        item.url = "http://cloud.invalid/" + name;
        return item;
    }

    private Intent launch(int id, ArrayList<AlbumImageItem> photos) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        View from = new View(caller);
        AlbumPhotoViewActivity.launch(caller, from, id, photos);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AlbumPhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Launched on the second of two album photos: the pager holds both and shows that one; back posts a close event carrying its id. */
    @Test
    public void showsTheChosenPhotoAndPostsCloseOnBack() {
        ArrayList<AlbumImageItem> photos = new ArrayList<>();
        photos.add(photo("a.jpg", 1000L));
        photos.add(photo("b.jpg", 2000L));
        int id = photos.get(1).contentHash();
        AlbumPhotoViewActivity screen = Robolectric.buildActivity(AlbumPhotoViewActivity.class, launch(id, photos)).setup().get();
        ShadowLooper.idleMainLooper();

        PhotoViewPager pager = screen.findViewById(R.id.photo_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_photo_download_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detail_photo_bottom_function_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_photo_function_view).getVisibility());

        EventBus.getDefault().register(this);
        try {
            screen.findViewById(R.id.detail_photo_back_btn).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(2, posted.get(0).type);
        assertEquals(id, posted.get(0).values[0]);
    }

    /** With no photos handed over the viewer closes at once. */
    @Test
    public void emptyListFinishes() {
        AlbumPhotoViewActivity screen = Robolectric.buildActivity(AlbumPhotoViewActivity.class, launch(5, new ArrayList<AlbumImageItem>())).setup().get();
        assertTrue(screen.isFinishing());
    }
}
