package com.tencent.gallerymanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.analytics.report.DataReporter;
import com.tencent.gallerymanager.prefs.PrefStore;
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
 * The report alarm that DataReporter schedules wakes AlarmReceiver, which starts the daily report
 * run of ReportService and stamps the run time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
    }

    @Test
    public void reportAlarmStartsDailyReportAndStampsRunTime() throws Exception {
        DataReporter.getInstance().scheduleAlarm();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        long before = System.currentTimeMillis();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(new ComponentName(app, ReportService.class), started.getComponent());
        assertEquals(2, started.getIntExtra("upLoadReportInService", 0));
        assertTrue(PrefStore.getInstance().getLong("S_U_A_L", 0L) >= before);
    }

    /** Broadcasts without the report action (none, or another one) start nothing. */
    @Test
    public void otherActionsStartNothing() {
        long stamp = PrefStore.getInstance().getLong("S_U_A_L", 0L);
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(app, new Intent());
        receiver.onReceive(app, new Intent("com.tencent.gallerymanager.action.OTHER"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(stamp, PrefStore.getInstance().getLong("S_U_A_L", 0L));
    }

    /**
     * A report run within the interval keeps the next alarm 4 to 5 hours after it; a run long
     * past lets the alarm come at once.
     */
    @Test
    public void nextAlarmFollowsLastRun() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        long lastRun = now - 3600_000L;
        PrefStore.getInstance().putLong("S_U_A_L", lastRun);
        DataReporter.getInstance().scheduleAlarm();
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(trigger >= lastRun + 4 * 3600_000L && trigger <= lastRun + 5 * 3600_000L);

        PrefStore.getInstance().putLong("S_U_A_L", now - 24 * 3600_000L);
        DataReporter.getInstance().scheduleAlarm();
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() <= now + 5000L);
    }
}
