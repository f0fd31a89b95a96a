package com.tencent.gallerymanager.business.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.ui.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart-choice alarm broadcasts, delivered to the receiver the manifest registers for them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificaitonAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickedNotificationOpensTheGuideScreen() {
        app.sendBroadcast(new Intent("com.tencent.gallerymanage.android.action.ALARM_SMART_CHOICE_NOTIFICAITON_CLICKED")
                .setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("source_notification_clicked", started.getStringExtra("data"));
    }

    @Test
    public void scanAlarmOpensNothing() {
        app.sendBroadcast(new Intent("com.tencent.gallerymanage.android.action.ALARM_START_SMART_CHOICE")
                .setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
