package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * After a patch is installed the app registers KeepAlive's CloseDialogReceiver; the next press of
 * the home key restarts the process (alarm in 5 s, then kill) once, unless the flag is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        AppManager.getInstance().application = app;
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowProcess.clearKilledProcesses();
    }

    private void closeDialogs(String reason) {
        Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (reason != null) {
            i.putExtra("reason", reason);
        }
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeKeyAfterPatchSchedulesRestartAndClearsTheFlag() {
        KeepAlive.registerHomeKeyReceiver(false);
        assertTrue(PrefStore.getInstance().getBoolean("K_P_W_H", false));

        closeDialogs("homekey");

        assertFalse(PrefStore.getInstance().getBoolean("K_P_W_H", true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void otherReasonsAndMissingReasonAreIgnored() {
        KeepAlive.registerHomeKeyReceiver(false);
        closeDialogs("recentapps");
        closeDialogs(null);
        assertTrue(PrefStore.getInstance().getBoolean("K_P_W_H", false));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void withTheFlagAlreadyClearedTheReceiverUnregistersWithoutRestart() {
        KeepAlive.registerHomeKeyReceiver(true);
        PrefStore.getInstance().putBooleanValue("C_P_A_K_P_W_H", false);
        closeDialogs("homekey");
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver() instanceof KeepAlive.CloseDialogReceiver));
    }
}
