package com.tencent.gallerymanager.ui.main.privacy;

import static com.tencent.gallerymanager.ui.main.SelectModeTest.cell;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.adapter.PrivacyAlbumTimelineAdapter;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

/**
 * A backed-up photo locked from the Photos tab (long-press, More, Lock, the gesture set, Delete from the phone) is listed
 * in the private space (the server files the photo it holds into the privacy album), and Export brings it back to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LockFromTimelineTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void backedUpPhotoLockedFromTheTimelineIsInThePrivateSpace() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 900, 900);
        PhotoDevice device = new PhotoDevice().start();
        ActivityStack.getInstance().init();
        SignInHost.signInWithQq();
        File photo = device.photos[0];
        assertTrue(PhotoDevice.await(() -> ImageManager.getInstance().getImageByPath(photo.getAbsolutePath()) != null));
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(
                Collections.singletonList(ImageManager.getInstance().getImageByPath(photo.getAbsolutePath()))));
        assertTrue(waitFor(() -> server.store().used(AccountInfoManager.getInstance().getLoginAccount()) > 0));

        // Photos tab: long-press the photo, More -> Lock, "Hide the photos?" Confirm, a gesture set, the phone bound.
        RecyclerView grid = device.frame.findViewById(R.id.rv_recycler_view);
        assertTrue(PhotoDevice.await(() -> cell(grid, photo) != null));
        cell(grid, photo).performLongClick();
        PhotoDevice.idle();
        device.frame.findViewById(R.id.bottom_bar_menu_id_11).performClick();
        PhotoDevice.idle();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.bottom_bar_menu_id_7).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != more);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), device.app.getString(R.string.confirm)).performClick();
        View pattern = PrivacySpaceTest.next(GesturePasswordActivity.class).findViewById(R.id.lpv_lock_pattern_view);
        PrivacySpaceTest.draw(pattern, 2, 4, 6, 7, 8);
        PrivacySpaceTest.draw(pattern, 2, 4, 6, 7, 8);
        PrivacySpaceTest.bindPhone(PrivacySpaceTest.next(PhoneNumberActivity.class));
        // Uploaded (the server holds it already): "Delete 1 photo(s)?" Delete.
        String delete = device.app.getString(R.string.privacy_delete_dialog_postive);
        assertTrue(waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete) != null));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete).performClick();
        assertTrue(waitFor(() -> !photo.exists()));

        // The private space, opened with the gesture, lists it.
        PrivacyGestureStartHelper.INSTANCE.checkLock(device.frame);
        PrivacySpaceTest.draw(PrivacySpaceTest.next(GesturePasswordActivity.class).findViewById(R.id.lpv_lock_pattern_view), 2, 4, 6, 7, 8);
        PrivacyAlbumActivity album = PrivacySpaceTest.next(PrivacyAlbumActivity.class);
        RecyclerView list = album.findViewById(R.id.rv_privacy);
        PrivacyAlbumTimelineAdapter photos = (PrivacyAlbumTimelineAdapter) list.getAdapter();
        waitFor(() -> photos.getImageInfos() != null && photos.getImageInfos().size() > 0);
        picture(album, "locked-backed-up-photo");
        assertEquals(1, photos.getImageInfos() == null ? 0 : photos.getImageInfos().size());

        // Long-press it, Export: it comes back to the phone.
        PhotoDevice.idle();
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        PhotoDevice.idle();
        album.findViewById(R.id.bottom_bar_menu_id_1).performClick();
        assertTrue(waitFor(() -> photo.length() > 0));
    }
}
