package com.tencent.gallerymanager.business.babyalbum.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed in, a baby album made on the server (as BabyCloudAlbumJobTest makes it); the shared baby
 * album screen, opened for its uin and album id as the shared-album list opens it, comes up with
 * its title bar and the album's timeline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BabyAlbumShareActivityStartTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void sharedBabyAlbumScreenStartsForARealAlbum() throws Exception {
        PhotoDevice device = new PhotoDevice().start();
        SignInHost.signInWithQq();
        BabyAlbumInfoActivity.startWithType(device.frame, new ArrayList<BabyFaceDbItem>(), 1);
        BabyAlbumInfoActivity info = Robolectric.buildActivity(BabyAlbumInfoActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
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
        shadowOf(device.app).getNextStartedActivity();
        BabyCloudAccount baby = BabyAlbumManager.getInstance().getCurrentCloudAccount();

        // The shared albums page fetches the account's shared albums, the baby album among them.
        ShareMainActivity list = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        ShareAlbumKey key = new ShareAlbumKey(baby.uin, baby.albumId);
        assertTrue(SignInHost.waitFor(() -> ShareManager.obtainInstance().getAlbum(key) != null));

        BabyAlbumShareActivity.start(list, baby.uin, baby.albumId);
        BabyAlbumShareActivity screen = Robolectric.buildActivity(BabyAlbumShareActivity.class,
                shadowOf(device.app).getNextStartedActivity()).setup().get();
        PhotoDevice.idle();
        SignInHost.picture(screen, "baby-album-share");
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.title_bar).isShown());
        assertTrue(screen.findViewById(R.id.baby_album_timeline_recycler_view).isShown());
    }
}
