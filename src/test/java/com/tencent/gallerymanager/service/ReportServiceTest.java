package com.tencent.gallerymanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.gallerymanager.event.UploadReportEvent;
import com.tencent.gallerymanager.receiver.AlarmReceiver;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportServiceTest {

    /**
     * The daily report alarm starts the service with its source (2); the service stops once the upload is over,
     * but a failed upload is retried before it gives up.
     */
    @Test
    public void dailyAlarmStartsReportWhichStopsWhenUploadIsOverOrAfterThreeRetries() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        new AlarmReceiver().onReceive(app, new Intent("com.tencent.gallerymanager.action.ALARM_NETWORK_SOFTWARE_REPORT"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReportService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("upLoadReportInService", 0));

        ReportService service = Robolectric.buildService(ReportService.class, started).create().startCommand(0, 1).get();
        EventBus.getDefault().post(new UploadReportEvent(0));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());

        ReportService failing = Robolectric.buildService(ReportService.class, started).create().startCommand(0, 1).get();
        for (int i = 0; i < 3; i++) {
            EventBus.getDefault().post(new UploadReportEvent(1));
        }
        assertFalse(shadowOf(failing).isStoppedBySelf());
        EventBus.getDefault().post(new UploadReportEvent(1));
        assertTrue(shadowOf(failing).isStoppedBySelf());
    }
}
