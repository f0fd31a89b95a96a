package com.tencent.gallerymanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.service.ReportService;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The system's date-change broadcast, delivered to the receiver the manifest registers, starts the
 * report run and keeps the report alarm in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
    }

    @Test
    public void dateChangeStartsReportRunAndSchedulesAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(new ComponentName(app, ReportService.class), started.getComponent());
        assertEquals(1, started.getIntExtra("upLoadReportInService", 0));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(new ComponentName(app, AlarmReceiver.class),
                shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    /** A null intent or a null action is ignored. */
    @Test
    public void missingIntentOrActionIsIgnored() {
        DateChangeReceiver receiver = new DateChangeReceiver();
        receiver.onReceive(app, null);
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
