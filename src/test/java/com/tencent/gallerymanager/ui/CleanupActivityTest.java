package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.settings.impl.SettingsManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupActivityTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        // a folder the app scans (DCIM on the phone's storage)
        folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        DeviceMediaStore.install();
    }

    /** Adds a photo to the phone's list; with inCloud it also has a cloud copy, so it may be cleaned up. */
    private File addPhoto(String name, long time, boolean inCloud) throws Exception {
        // a photo taken at that time: its file and its row in the phone's media store
        File file = DeviceMediaStore.putPhoto(app, "DCIM/Camera", name, time, 0xff808080, 40, 30);
        ImageInfo image = new ImageInfo();
        image.path = file.getAbsolutePath();
        image.fileName = name;
        // the app names a photo by its file's hash, and its cloud copy carries the same name
        image.displayName = FileHashUtil.getFileHash(file);
        image.size = file.length();
        image.createTime = time;
        image.modifyTime = time;
        ImageManager.getInstance().addOrUpdateImage(image);
        if (inCloud) {
            CloudImageInfo cloud = new CloudImageInfo();
            cloud.displayName = image.displayName;
            cloud.displayName2 = name;
            cloud.path = file.getAbsolutePath();
            cloud.mediaType = 1;
            CloudImageManager.getInstance().getShellFor(cloud);
        }
        return file;
    }

    private CleanupActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CleanupActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CleanupActivity.class.getName(), intent.getComponent().getClassName());
        CleanupActivity screen = Robolectric.buildActivity(CleanupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static int count(CleanupActivity screen) {
        return (Integer) screen.findViewById(R.id.image_count).getTag();
    }

    /** Nothing backed up shows "all clean"; backed-up photos are offered (the last 7 days kept while the switch is on) and one tap deletes them. */
    @Test
    public void offersBackedUpPhotosKeepingTheLatestAndCleansThemUp() throws Exception {
        SettingsManager.getInstance().putBoolean("K_L_L_P", true);
        File local = addPhoto("local.jpg", System.currentTimeMillis() - 30 * DAY, false);
        CleanupActivity empty = open();
        assertEquals(empty.getString(R.string.u_r_clean),
                ((TextView) empty.findViewById(R.id.cleanup_finish_wording)).getText().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cleanup_finish_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.cleanup_count_layout).getVisibility());
        assertFalse(empty.findViewById(R.id.cleanup_one_key_clean).isEnabled());
        assertEquals(0, count(empty));

        File old = addPhoto("old.jpg", System.currentTimeMillis() - 30 * DAY, true);
        File recent = addPhoto("recent.jpg", System.currentTimeMillis() - DAY, true);
        CleanupActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.can_cleanup_layout).getVisibility());
        assertTrue(screen.findViewById(R.id.keep_latest_switch).isSelected());
        assertEquals(1, count(screen));

        // the switch off: both backed-up photos count, and the choice is stored
        screen.findViewById(R.id.keep_latest_switch).performClick();
        assertFalse(SettingsManager.getInstance().getBoolean("K_L_L_P", true));
        assertEquals(2, count(screen));
        screen.findViewById(R.id.keep_latest_switch).performClick();
        assertEquals(1, count(screen));

        TextView button = screen.findViewById(R.id.cleanup_one_key_clean);
        assertEquals(screen.getString(R.string.one_key_cleanup), button.getText().toString());
        button.performClick();
        // the deletion runs on a worker; the main looper stays paused until it has reported the end
        for (int i = 0; i < 100 && screen.pageState != 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(local.exists());
        for (int i = 0; i < 40 && !screen.getString(R.string.finish).equals(button.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(screen.getString(R.string.cleanup_finish),
                ((TextView) screen.findViewById(R.id.cleanup_finish_wording)).getText().toString());
        assertEquals(screen.getString(R.string.finish), button.getText().toString());
    }
}
