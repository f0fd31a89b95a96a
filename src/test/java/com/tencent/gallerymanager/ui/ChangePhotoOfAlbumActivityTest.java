package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event.AlbumOperationEvent;
import com.tencent.gallerymanager.model.ImageInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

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
public class ChangePhotoOfAlbumActivityTest {

    /** Catches the event the screen posts. */
    public static class Catcher {
        final List<AlbumOperationEvent> events = new ArrayList<>();

        public void onEvent(AlbumOperationEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    private static ImageInfo photo(String path, long time) {
        ImageInfo photo = new ImageInfo();
        photo.path = path;
        photo.createTime = time;
        photo.modifyTime = time;
        photo.dateTaken = time;
        return photo;
    }

    /** Opened with an album's photos: they show under their month headers; the picked one goes out in a type 11 event on confirm and the screen closes. */
    @Test
    public void showsGivenPhotosAndPostsThePickedOnes() {
        ImageInfo may = photo("/sdcard/DCIM/may.jpg", 1715000000000L);
        ImageInfo june = photo("/sdcard/DCIM/june.jpg", 1718000000000L);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChangePhotoOfAlbumActivity.start(caller, new ArrayList<>(Arrays.asList(june, may)));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ChangePhotoOfAlbumActivity.class.getName(), intent.getComponent().getClassName());

        ChangePhotoOfAlbumActivity screen = Robolectric.buildActivity(ChangePhotoOfAlbumActivity.class, intent).setup().get();
        assertEquals(screen.getString(R.string.change_album),
                ((TextView) screen.findViewById(R.id.photo_selected_count_text)).getText().toString());
        assertEquals(screen.getString(R.string.confirm),
                ((TextView) screen.findViewById(R.id.upload_photo_text)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.change_album_photo_recycler_view);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getAdapter().getItemViewType(0));
        assertEquals(1, grid.getAdapter().getItemViewType(1));

        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            screen.findViewById(R.id.upload_photo_text).performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        assertEquals(1, catcher.events.size());
        AlbumOperationEvent event = catcher.events.get(0);
        assertEquals(11, event.type);
        assertTrue(event.isSuccess());
        assertEquals(Arrays.asList(june), event.data);
        assertTrue(screen.isFinishing());
    }
}
