package com.tencent.gallerymanager.util;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest;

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
import java.util.List;

/**
 * A photo of the timeline moved into the privacy space after a QQ sign-in: the lock prompt
 * confirmed, the first gesture password set, the secure phone bound; the photo leaves the timeline
 * and the device, and the privacy album on the server holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyMoveTest {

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
    public void lockedPhotoLeavesTheTimelineForThePrivacyAlbum() throws Exception {
        DeviceMediaStore.install();
        File photo = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240310.jpg", 1710066600000L, 0xff3f7fbf, 640, 480);
        ImageManager.getInstance().startLoad();
        waitFor(() -> ImageManager.getInstance().getImageByPath(photo.getAbsolutePath()) != null);
        ImageInfo image = ImageManager.getInstance().getImageByPath(photo.getAbsolutePath());
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        SignInHost.signInWithQq();

        PersonalStorageActivity host = Robolectric.buildActivity(PersonalStorageActivity.class).setup().get();
        List<AbsImageInfo> chosen = new ArrayList<>(Collections.singletonList(image));
        GalleryActionUtils.showLockPhotoTips(host, chosen, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.confirm)).performClick();

        GesturePasswordActivity set = PrivacySpaceTest.next(GesturePasswordActivity.class);
        View pattern = set.findViewById(R.id.lpv_lock_pattern_view);
        PrivacySpaceTest.draw(pattern, 2, 4, 6, 7, 8);
        PrivacySpaceTest.draw(pattern, 2, 4, 6, 7, 8);
        PrivacySpaceTest.bindPhone(PrivacySpaceTest.next(PhoneNumberActivity.class));

        String account = AccountInfoManager.getInstance().getLoginAccount();
        String delete = host.getString(R.string.privacy_delete_dialog_postive);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete).performClick();
        waitFor(() -> !photo.exists());
        picture(host, "privacy-moved");
        assertTrue(server.store().used(account) > 0);
        assertFalse(photo.exists());
        assertNull(ImageManager.getInstance().getImageByPath(photo.getAbsolutePath()));
        // The account's storage page counts the photo as private space, not as backed up.
        PersonalStorageActivity storage = Robolectric.buildActivity(PersonalStorageActivity.class).setup().get();
        List<String> rows = new ArrayList<>();
        assertTrue(waitFor(() -> {
            rows.clear();
            SignInHost.collect(storage.getWindow().getDecorView(), rows);
            return !"0B".equals(rows.get(rows.indexOf(host.getString(R.string.storage_used_privacy)) + 1));
        }));
        assertEquals(server.store().used(account), AccountInfoManager.getInstance().getPrivacyUsedSpace());
        assertEquals("0B", rows.get(rows.indexOf(host.getString(R.string.storage_used_backup)) + 1));
        picture(storage, "privacy-moved-storage");
    }
}
