package com.tencent.gallerymanager.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.prefs.VersionStateHelper;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The photo-shot reminder keeps to the push gates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShotPushManagerTest {

    /** On a new install no reminder is posted, though six photos are on the phone. */
    @Test
    public void newInstallPostsNoReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        DeviceMediaStore.install();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_" + i + ".jpg", time - i * 1000L, 0xff808080, 40, 30);
            ImageInfo image = new ImageInfo();
            image.path = file.getAbsolutePath();
            image.modifyTime = file.lastModified();
            ImageManager.getInstance().addOrUpdateImage(image);
        }
        assertEquals(6, ImageManager.getInstance().getTimelineImages().size());
        VersionStateHelper.reset();
        assertTrue(VersionStateHelper.isNewInstall());

        new ShotPushManager().getPushImages();

        Thread.sleep(3000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
