package com.tencent.gallerymanager.business.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.ui.main.FrameActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notices the app posts for server pushes and for the transfer center, and where each leads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationHelperTest {
    private Application app;
    private NotificationManager manager;
    private NotificationHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        helper = NotificationHelper.getInstance(app);
    }

    private Intent target(int id) {
        Notification n = shadowOf(manager).getNotification(id);
        assertNotNull("notification " + id, n);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushesStackUnderFreshIdsAndOpenTheirLinkOrTheMainScreen() {
        int withLink = helper.showUnitPushNotification("Title", "Body", "gallery://open?page=story");
        int withoutLink = helper.showUnitPushNotification("Title", "Body", "");

        assertEquals(withLink + 1, withoutLink);
        Intent link = target(withLink);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("gallery://open?page=story&push_from=1", link.getDataString());
        assertEquals("unit_push", link.getStringExtra("extra_from"));
        Intent main = target(withoutLink);
        assertEquals(FrameActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("unit_push", main.getStringExtra("extra_from"));
    }

    @Test
    public void uploadAndDownloadNoticesStandApartAndOngoingOnesStay() {
        helper.showTransmitCenterNotification("Uploading", "3 left", true, true);
        helper.showTransmitCenterNotification("Downloaded", "done", false, false);

        Notification upload = shadowOf(manager).getNotification(1004);
        assertTrue((upload.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, upload.flags & Notification.FLAG_AUTO_CANCEL);
        assertTrue(target(1004).getBooleanExtra("EXTRA_TO_UPLOAD", false));
        Notification download = shadowOf(manager).getNotification(1005);
        assertTrue((download.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("transmit_center_notification", target(1005).getStringExtra("extra_from"));

        helper.cancelNotification(1004); // as the upload queue does once the queue is seen
        assertNull(shadowOf(manager).getNotification(1004));
        assertNotNull(shadowOf(manager).getNotification(1005));
    }
}
