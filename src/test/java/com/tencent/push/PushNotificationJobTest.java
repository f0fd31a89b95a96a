package com.tencent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;
import com.tencent.qqpimsecure.pushcore.ui.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationJobTest {

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /**
     * The server's push (its data file), pulled on the start's trigger or delivered on the push channel, whichever comes
     * first (the push core holds the other back for 15 s): a notification with its title and text, whose tap opens its link.
     */
    @Test
    public void serverPushIsPostedAndItsTapOpensTheJump() throws Exception {
        Properties push = new Properties();
        push.load(new InputStreamReader(new FileInputStream("stubs/com/tencent/tmf/shark/server/push.properties"), StandardCharsets.UTF_8));
        SignInHost.setUp();
        // the app's process is not the one on top (the user is on the home screen when the push comes)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(SignInHost.app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(SignInHost.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        PhotoDevice device = new PhotoDevice().start();

        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        // the push's own notification (the app may post others, such as its shortcut notice, first)
        assertTrue(SignInHost.waitFor(() -> pushed(notifications, push) != null));
        Notification posted = pushed(notifications, push);
        assertEquals(push.getProperty("text"), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent opened = shadowOf(device.app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(push.getProperty("jump"), opened.getDataString());
        // the link is the app's own: its launcher screen takes it and routes it (here to the Albums tab)
        assertEquals(SplashActivity.class.getName(), device.app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, opened).setup();
        assertTrue(PhotoDevice.await(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        Intent screen = shadowOf(device.app).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), screen.getComponent().getClassName());
        FrameActivity albums = Robolectric.buildActivity(FrameActivity.class, screen).setup().get();
        PhotoDevice.idle();
        SignInHost.picture(albums, "push-opened-screen");
    }

    private static Notification pushed(NotificationManager notifications, Properties push) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && push.getProperty("title").equals(title.toString())) {
                return n;
            }
        }
        return null;
    }
}
