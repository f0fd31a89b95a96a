package com.tencent.gallerymanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import BELNONOR.ProductVer;

import com.tencent.gallerymanager.business.update.UpdateNotification;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The update notification's actions are broadcasts to UpdateNotificationReceiver carrying the
 * update's extras; tapping them runs the receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateNotificationReceiverTest {
    private static final String URL = "https://update.example/gallery.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        manager = app.getSystemService(NotificationManager.class);
    }

    private Notification show(boolean wifi) {
        SoftUpdateGalroDor cmd = new SoftUpdateGalroDor();
        cmd.url = URL;
        cmd.version = new ProductVer(9, 1, 0);
        cmd.pkgSize = 1024;
        new UpdateNotification().show(cmd, false, wifi);
        Notification notification = shadowOf(manager).getNotification(2);
        assertNotNull(notification);
        return notification;
    }

    /**
     * The system hands the notification's broadcast to a new receiver instance, made after the
     * app's start (Robolectric makes the manifest's instance before the test sets the context).
     */
    private void tap(PendingIntent action) {
        new UpdateNotificationReceiver().onReceive(app, shadowOf(action).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Off Wi-Fi, a tap on the notification opens the update's address in the browser. */
    @Test
    public void tapOffWifiOpensUpdateUrlInBrowser() {
        Notification notification = show(false);
        tap(notification.contentIntent);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(URL), opened.getData());
        assertFalse(UpdateNotificationReceiver.needUpdate);
        assertFalse(UpdateNotificationReceiver.isDownloading);
    }

    /** Dismissing the notification while no download runs only removes it. */
    @Test
    public void dismissWithoutDownloadOnlyRemovesNotification() {
        Notification notification = show(true);
        tap(notification.deleteIntent);

        assertNull(shadowOf(manager).getNotification(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
