package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed in, a baby album is made on the server (7660, shared album type 1, its info carrying no
 * face features): named "Kaito", two photos picked, confirmed; its timeline opens with the two
 * photos, and the next baby is offered the second default name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyCloudAlbumJobTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void signedInBabyAlbumIsMadeOnTheServer() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        BabyAlbumInfoActivity.startWithType(device.frame, new ArrayList<BabyFaceDbItem>(), 1);
        BabyAlbumInfoActivity info = Robolectric.buildActivity(BabyAlbumInfoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        assertEquals("\u5927\u5b9d", ((EditText) info.findViewById(R.id.baby_info_name)).getText().toString());
        ((EditText) info.findViewById(R.id.baby_info_name)).setText("Kaito");
        info.findViewById(R.id.baby_info_create_album).performClick();
        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        List<View> marks = new ArrayList<>();
        assertTrue(PhotoDevice.await(() -> {
            marks.clear();
            BabyPickerJobTest.find(picker.findViewById(R.id.fragment_select_content), marks);
            return marks.size() >= 2;
        }));
        marks.get(0).performClick();
        marks.get(1).performClick();
        PhotoDevice.idle();
        picker.findViewById(R.id.bottom_editor_bar_wide_layout).performClick();

        assertTrue(SignInHost.waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Intent timeline = shadowOf(device.app).getNextStartedActivity();
        assertEquals(BabyAlbumMainTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        BabyCloudAccount baby = BabyAlbumManager.getInstance().getCurrentCloudAccount();
        assertEquals("Kaito", baby.babyName);
        assertTrue(baby.albumId > 0);
        assertEquals(2, BabyAlbumManager.getInstance().getPhotosByAlbum(baby.getAlbumKey()).size());
        SignInHost.picture(Robolectric.buildActivity(BabyAlbumMainTimelineActivity.class, timeline).setup().get(), "baby_cloud_timeline");

        BabyAlbumInfoActivity.startWithType(device.frame, new ArrayList<BabyFaceDbItem>(), 1);
        BabyAlbumInfoActivity next = Robolectric.buildActivity(BabyAlbumInfoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        assertEquals("\u4e8c\u5b9d", ((EditText) next.findViewById(R.id.baby_info_name)).getText().toString());
    }
}
