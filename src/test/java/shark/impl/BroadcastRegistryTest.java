package shark.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastRegistryTest {

    @Test
    public void alarmBroadcastRunsTheTimerOnceThenUnregisters() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        AtomicInteger runs = new AtomicInteger();

        BroadcastRegistry registry = new BroadcastRegistry(new AlarmScheduler(AlarmManager.RTC_WAKEUP));
        registry.register("shark.timer.heartbeat", 60000L, runs::incrementAndGet);
        assertNotNull(alarms.getNextScheduledAlarm());

        Intent fire = new Intent("shark.timer.heartbeat").setPackage(app.getPackageName());
        app.sendBroadcast(fire);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ThreadPools.getLooper()).idle();
        assertEquals(1, runs.get());
        assertNull(alarms.getNextScheduledAlarm());

        app.sendBroadcast(fire);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ThreadPools.getLooper()).idle();
        assertEquals(1, runs.get());
    }

    @Test
    public void unregisteredTimerIsCancelledAndNeverRuns() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        AtomicInteger runs = new AtomicInteger();
        BroadcastRegistry registry = new BroadcastRegistry(new AlarmScheduler(AlarmManager.RTC_WAKEUP));
        registry.register("shark.timer.retry", 60000L, runs::incrementAndGet);

        registry.unregister("shark.timer.retry");
        app.sendBroadcast(new Intent("shark.timer.retry").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ThreadPools.getLooper()).idle();

        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, runs.get());
    }

    @Test
    public void registeringAnActionAgainReplacesItsPendingTimer() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        BroadcastRegistry registry = new BroadcastRegistry(new AlarmScheduler(AlarmManager.RTC_WAKEUP));
        registry.register("shark.timer.sync", 60000L, first::incrementAndGet);
        registry.register("shark.timer.sync", 30000L, second::incrementAndGet);

        app.sendBroadcast(new Intent("shark.timer.sync").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ThreadPools.getLooper()).idle();

        assertEquals(0, first.get());
        assertEquals(1, second.get());
    }
}
