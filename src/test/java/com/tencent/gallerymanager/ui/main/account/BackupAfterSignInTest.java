package com.tencent.gallerymanager.ui.main.account;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.upload.CloudAlbumUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** A backup after signing in, through the app's uploader and transfer service to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackupAfterSignInTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        SignInHost.bindTransmitService();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** The backup album is made on the server and the account's used space grows by the photo's size. */
    @Test
    public void usedSpaceGrowsByThePhoto() throws Exception {
        SignInHost.signInWithQq();
        File photo = new File(app.getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[30 * 1024]);
        }
        ImageInfo image = new ImageInfo();
        image.path = photo.getAbsolutePath();
        image.size = photo.length();
        image.displayName = FileHashUtil.getFileHash(photo);
        assertTrue(CloudAlbumUploader.getInstance().uploadToDefaultAlbum(Collections.singletonList(image)));
        SignInHost.waitFor(() -> server.store().used(AccountInfoManager.getInstance().getLoginAccount()) > 0);

        AtomicInteger retCode = new AtomicInteger();
        assertEquals(photo.length(), SignInHost.profile(retCode).usedSize);
        assertEquals(0, retCode.get());
    }
}
