package com.tencent.gallerymanager.service.downloadapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gallerymanager.event2.PairEvent;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The download notification's actions, sent the way DownloadTaskManager builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadAppNotificationReceiverTest {
    private final List<PairEvent> events = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onEvent(PairEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's start (GalleryAppLikeProxy) fills the holder the receiver reads.
        AppContextHolder.init(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void tap(String action, int notifyId) throws Exception {
        Intent intent = new Intent(action);
        intent.putExtra("downloadapp_notify_id", notifyId);
        intent.setClass(app, DownloadAppNotificationReceiver.class);
        PendingIntent.getBroadcast(app, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingARunningDownloadAsksToPauseIt() throws Exception {
        tap("com.tencent.gallerymanager.downloadapp.notification.pause", 7);
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).primary);
        assertEquals(7, events.get(0).secondary);
    }

    @Test
    public void dismissingRemovesTheNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("d", "d", NotificationManager.IMPORTANCE_LOW));
        nm.notify(9, new Notification.Builder(app, "d").setSmallIcon(android.R.drawable.stat_sys_download).build());
        tap("com.tencent.gallerymanager.downloadapp.notification.cancel", 9);
        assertEquals(0, nm.getActiveNotifications().length);
        assertEquals(4, events.get(0).primary);
    }

    @Test
    public void idsOutsideTheServicesRangeAreIgnored() throws Exception {
        tap("com.tencent.gallerymanager.downloadapp.notification.retry", 2);
        tap("com.tencent.gallerymanager.downloadapp.notification.retry", 101);
        assertTrue(events.isEmpty());
    }
}
