package com.tencent.gallerymanager.notification.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.tencent.gallerymanager.cloudconfig.quiethours.QuietHoursConfig;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** The daily desktop-notification alarms, scheduled as app start and the quiet-hours command schedule them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesktopNotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** One daily alarm per configured range, each inside its range (plus the 30 s delay). */
    @Test
    public void schedulesOneDailyAlarmInsideEachRange() {
        QuietHoursConfig.saveTime("C_D_N_N_B_T_N", "08:00");
        QuietHoursConfig.saveTime("C_D_N_N_S_T_N", "09:00");
        QuietHoursConfig.saveTime("C_D_N_C_B_T_N", "12:00");
        QuietHoursConfig.saveTime("C_D_N_C_S_T_N", "13:00");
        QuietHoursConfig.saveTime("C_D_N_B_B_T_N", "18:00");
        QuietHoursConfig.saveTime("C_D_N_B_S_T_N", "19:00");

        DesktopNotificationReceiver.scheduleDesktopNotifications();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(3, scheduled.size());
        int[][] ranges = {{8, 9}, {12, 13}, {18, 19}};
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            boolean inside = false;
            for (int[] r : ranges) {
                long t = alarm.getTriggerAtMs();
                inside |= t >= today(r[0], 0) + 30_000 && t < today(r[1], 0);
            }
            assertTrue("trigger " + alarm.getTriggerAtMs() + " outside every range", inside);
        }
    }

    /** A range whose end does not follow its begin (or a malformed time) schedules nothing at all. */
    @Test
    public void invertedOrMalformedRangeSchedulesNothing() {
        QuietHoursConfig.saveTime("C_D_N_C_B_T_N", "14:00");
        QuietHoursConfig.saveTime("C_D_N_C_S_T_N", "11:00");
        DesktopNotificationReceiver.scheduleDesktopNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());

        QuietHoursConfig.saveTime("C_D_N_C_S_T_N", "14");
        DesktopNotificationReceiver.scheduleDesktopNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** A morning notice time is kept as "HH:mm" ("07:05", not "7:5"), the form the quiet-hours check compares the clock with. */
    @Test
    public void morningNoticeTimeIsKeptAsTheCheckReadsIt() throws Exception {
        QuietHoursConfig.saveTime("C_D_N_N_B_T_N", "07:00");
        QuietHoursConfig.saveTime("C_D_N_N_S_T_N", "07:10");
        DesktopNotificationReceiver.scheduleDesktopNotifications();

        java.lang.reflect.Method read = QuietHoursConfig.class.getDeclaredMethod("readTime", String.class, String.class);
        read.setAccessible(true);
        String saved = (String) read.invoke(null, "C_D_N_N_R_T_N", "");
        assertTrue(saved, saved.matches("07:0[0-9]"));
    }
}
