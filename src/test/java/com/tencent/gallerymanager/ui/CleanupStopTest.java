package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The cleanup screen while its photos are being deleted (a class of its own: the deletion leaves the app's lists changed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupStopTest {

    /** Back while the photos are being deleted asks whether to stop, instead of closing the screen. */
    @Test
    public void backWhileCleaningAsksToStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        DeviceMediaStore.install();
        // a month-old photo that also has a cloud copy, so it may be cleaned up
        long time = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "old.jpg", time, 0xff808080, 40, 30);
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = "old.jpg";
        image.displayName = FileHashUtil.getFileHash(file);
        image.size = file.length();
        image.createTime = time;
        image.modifyTime = time;
        ImageManager.getInstance().addOrUpdateImage(image);
        CloudImageInfo cloud = new CloudImageInfo();
        cloud.displayName = image.displayName;
        cloud.displayName2 = "old.jpg";
        cloud.path = file.getAbsolutePath();
        cloud.mediaType = 1;
        CloudImageManager.getInstance().getShellFor(cloud);
        CleanupActivity screen = Robolectric.buildActivity(CleanupActivity.class,
                new Intent(app, CleanupActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) (Integer) screen.findViewById(R.id.image_count).getTag());

        // the deletion waits before its first photo, so the back comes while it runs
        screen.cleanupCallback.paused = true;
        screen.findViewById(R.id.cleanup_one_key_clean).performClick();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.cleanupCallback.cancelled = true;

        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
