package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.fragment.TimelineFragment;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoTimelineActivityTest {
    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        folder = new File(app.getCacheDir(), "Camera");
        folder.mkdirs();
        addPhoto("a.jpg", 1700000000000L);
        addPhoto("b.jpg", 1700000060000L);
    }

    private void addPhoto(String name, long time) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        image.size = 3;
        image.createTime = time;
        image.modifyTime = time;
        ImageManager.getInstance().addOrUpdateImage(image);
    }

    private PhotoTimelineActivity open(String path, String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoTimelineActivity.startPhotoTimeline(caller, path, title);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoTimelineActivity.class.getName(), intent.getComponent().getClassName());
        PhotoTimelineActivity screen = Robolectric.buildActivity(PhotoTimelineActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Opened on a folder: the title shows, the folder's photos fill the grid, and the edit button leads into and back out of edit mode. */
    @Test
    public void folderShowsItsPhotosAndEditsThem() {
        PhotoTimelineActivity screen = open(folder.getAbsolutePath(), "Camera");
        assertEquals("Camera", ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());

        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertTrue(fragment instanceof TimelineFragment);
        assertEquals(3, fragment.getArguments().getInt("key_source"));
        RecyclerView grid = fragment.getView().findViewById(R.id.timeline_rv);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_title_more_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photo_editor_upload_button_thumb).getVisibility());

        screen.findViewById(R.id.main_title_more_btn).performClick();
        assertTrue(((TimelineFragment) fragment).isEditMode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_editor_top_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.main_top_bar).getVisibility());

        // back leaves edit mode and keeps the screen open
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, screen.findViewById(R.id.main_editor_top_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_top_bar).getVisibility());
    }

    /** The all-video view offers no upload; a folder with no photos shows the empty text and no edit button. */
    @Test
    public void allVideoHidesUploadAndEmptyViewHasNoEditButton() {
        PhotoTimelineActivity screen = open("xx_media_type_all_video", "Videos");
        assertEquals(View.GONE, screen.findViewById(R.id.photo_editor_upload_button_thumb).getVisibility());
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.timeline_empty_tv).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.main_title_more_btn).getVisibility());
    }
}
