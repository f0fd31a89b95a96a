package com.tencent.gallerymanager.ui.main.privacy;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.adapter.PrivacyAlbumTimelineAdapter;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The privacy album of an account that also backed up an ordinary photo: one photo moved into the
 * privacy space, which the user opens again with the gesture; the album lists that photo alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyAlbumListTest {

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void privacyAlbumListsItsOwnPhotosOnly() throws Exception {
        DeviceMediaStore.install();
        File backedUp = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240721.jpg", 1721550000000L, 0xff4caf50, 640, 480);
        File locked = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240310.jpg", 1710066600000L, 0xff3f7fbf, 640, 480);
        ImageManager.getInstance().startLoad();
        waitFor(() -> ImageManager.getInstance().getImageByPath(locked.getAbsolutePath()) != null);
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        SignInHost.signInWithQq();
        String account = AccountInfoManager.getInstance().getLoginAccount();
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(
                Collections.singletonList(ImageManager.getInstance().getImageByPath(backedUp.getAbsolutePath()))));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 1));

        PersonalStorageActivity host = Robolectric.buildActivity(PersonalStorageActivity.class).setup().get();
        GalleryActionUtils.showLockPhotoTips(host, new ArrayList<AbsImageInfo>(Collections.singletonList(
                ImageManager.getInstance().getImageByPath(locked.getAbsolutePath()))), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.confirm)).performClick();
        GesturePasswordActivity set = PrivacySpaceTest.next(GesturePasswordActivity.class);
        PrivacySpaceTest.draw(set.findViewById(R.id.lpv_lock_pattern_view), 2, 4, 6, 7, 8);
        PrivacySpaceTest.draw(set.findViewById(R.id.lpv_lock_pattern_view), 2, 4, 6, 7, 8);
        PrivacySpaceTest.bindPhone(PrivacySpaceTest.next(PhoneNumberActivity.class));
        assertTrue(waitFor(() -> server.store().photosSince(account, 0).size() == 2));

        PrivacyGestureStartHelper.INSTANCE.checkLock(host);
        View pattern = PrivacySpaceTest.next(GesturePasswordActivity.class).findViewById(R.id.lpv_lock_pattern_view);
        PrivacySpaceTest.draw(pattern, 2, 4, 6, 7, 8);
        PrivacyAlbumActivity album = PrivacySpaceTest.next(PrivacyAlbumActivity.class);
        PrivacyAlbumTimelineAdapter photos = (PrivacyAlbumTimelineAdapter) ((RecyclerView) album.findViewById(R.id.rv_privacy)).getAdapter();
        waitFor(() -> photos.getImageInfos() != null && photos.getImageInfos().size() > 0);
        picture(album, "privacy-album-list");
        assertEquals(1, photos.getImageInfos().size());
    }
}
