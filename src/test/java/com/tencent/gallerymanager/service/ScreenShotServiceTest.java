package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.tencent.gallerymanager.event2.TextEvent;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenShotServiceTest {

    /** Started as AppBootstrap starts it; a tap on the preview's edit button (code 2) opens the drawing screen. */
    @Test
    public void editTapOnPreviewOpensDrawingScreenWithThePath() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // The screenshot folders a device has, which the watcher observes.
        File root = Environment.getExternalStorageDirectory();
        new File(root, Environment.DIRECTORY_PICTURES + "/Screenshots").mkdirs();
        new File(root, Environment.DIRECTORY_DCIM + "/Screenshots").mkdirs();
        ScreenShotService.startScreenShot(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), started.getComponent().getClassName());

        ScreenShotService service = Robolectric.buildService(ScreenShotService.class, started).create().startCommand(0, 1).get();
        TextEvent edit = new TextEvent(2);
        edit.message = "/sdcard/Pictures/Screenshots/s1.png";
        EventBus.getDefault().post(edit);
        ShadowLooper.idleMainLooper();

        Intent draw = shadowOf(service).getNextStartedActivity();
        assertEquals(DrawManActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("/sdcard/Pictures/Screenshots/s1.png", draw.getStringExtra("extra_image_path"));
        assertEquals(7, draw.getIntExtra("key_from", 0));
    }
}
