package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddPhotoToCloudDayActivityTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 64 * 1024);
        System.setProperty("gallery.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        addPhoto(folder, "may.jpg", 1715000000000L);
        addPhoto(folder, "june.jpg", 1718000000000L);
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private static void addPhoto(File folder, String name, long time) throws Exception {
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

    private AddPhotoToCloudDayActivity open(int albumId, String albumName) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddPhotoToCloudDayActivity.start(caller, albumId, albumName, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AddPhotoToCloudDayActivity.class.getName(), intent.getComponent().getClassName());
        AddPhotoToCloudDayActivity screen = Robolectric.buildActivity(AddPhotoToCloudDayActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** Opened for a new album: the phone's photos show under month headers; a picked photo is counted and uploaded, and the screen closes once the server has created the album. */
    @Test
    public void picksPhotosAndUploadsThemIntoANewAlbum() throws Exception {
        // The server makes albums for a signed-in account only.
        AccountInfoManager.getInstance().setQqLogin("777002", 0);
        AccountInfoManager.getInstance().setQqToken(server.store().handOutLoginKey("777002"));
        AddPhotoToCloudDayActivity screen = open(-1, null);
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.none_photo_layout).getVisibility());
        TextView count = screen.findViewById(R.id.photo_selected_count_text);

        int photoRow = grid.getAdapter().getItemViewType(1) == 1 ? 1 : 2;
        grid.findViewHolderForAdapterPosition(photoRow).itemView.performClick();
        assertEquals("1", count.getText().toString());

        screen.findViewById(R.id.upload_photo_text).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    /** Upload with nothing picked starts nothing and keeps the screen open; back closes it. */
    @Test
    public void uploadWithoutSelectionDoesNothing() {
        AddPhotoToCloudDayActivity screen = open(7, "Trip");
        screen.findViewById(R.id.upload_photo_text).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
