package com.tencent.gallerymanager.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The update APK is handed to the installer through the provider's authority, as UpdateNotificationReceiver does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareFileProviderTest {
    @Test
    public void downloadedApkGetsAContentUri() {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "update/gallery.apk");
        Uri uri = FileProvider.getUriForFile(app, "com.tencent.gallerymanager.apkfileprovider", apk);
        assertEquals("content", uri.getScheme());
        assertEquals("com.tencent.gallerymanager.apkfileprovider", uri.getAuthority());
        assertEquals("/files/update/gallery.apk", uri.getPath());
    }
}
