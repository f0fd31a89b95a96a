package prinoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bootstrap.ModuleInitializer;
import app.config.ComponentManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReceiverTest {

    @Test
    public void crashBroadcastMarksTheCrashAndQueuesTheReportPass() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        List<Integer> queued = new ArrayList<>();
        PrinoRen monitor = PrinoRen.getInstance();
        monitor.store = new EventStore();
        monitor.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                queued.add(msg.what);
                return true;
            }
        };
        // registered for the monitor centre's crash action, as onSwitch does in direct-report mode
        app.registerReceiver(new CrashReceiver(monitor), new IntentFilter("action_ep_monitor_crash"));

        app.sendBroadcast(new Intent("action_ep_monitor_crash"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSharedPreferences("ep_monitor_config", 0).getBoolean("crash", false));
        assertEquals(1, queued.size());
        assertEquals(3, (int) queued.get(0));
    }

    @Test
    public void typeOneEventsOfAModuleWithoutVersionAddUpInOneRow() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // start-up: the framework's services, then the app's (AppInitializer's ep tasks)
        ComponentManager.init(app, null);
        ModuleInitializer.initModules(app, false);
        EventStore store = new EventStore();
        store.registerDbConfig();
        for (int i = 0; i < 2; i++) {
            // logEvent for a module never registered with onPageEnd, so its version is null
            EventRecord record = new EventRecord();
            record.build = "1234";
            record.module = "album";
            record.key = "onCall";
            record.label = "open";
            record.type = 1;
            record.count = 1;
            record.cost = 1;
            store.saveEvent(record);
        }

        List<EventRecord> rows = new ArrayList<>();
        for (EventRecord row : store.loadEvents()) {
            if ("album".equals(row.module)) {
                rows.add(row);
            }
        }
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).count);
    }
}
