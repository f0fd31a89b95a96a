package app.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.bootstrap.ThreadAdapter;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

/** The plan cache registers DataChangeReceiver; its broadcast reloads the plans saved under files/chameleon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ServiceManager.registerService(ThreadManager.class, new ThreadAdapter(ThreadPoolManager.getInstance()));
        dir = new File(app.getFilesDir(), "chameleon");
        dir.mkdirs();
    }

    private void write(String name, String json) throws Exception {
        try (FileWriter w = new FileWriter(new File(dir, name))) {
            w.write(json);
        }
    }

    private void broadcastAndWait(PlanCache cache) throws Exception {
        app.sendBroadcast(new Intent("action.chameleon.data.change").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        for (int i = 0; i < 100 && cache.loading; i++) {
            Thread.sleep(20);
        }
    }

    // PlanCache registers its receiver once, on the context of its first use, so the cases run in one test.
    @Test
    public void broadcastReloadsSavedPlansDropsGoneOnesAndPrunesLongExpiredFiles() throws Exception {
        PlanCache cache = PlanCache.getInstance();
        write("plan1.json", "{\"plan_id\":\"plan1\",\"expire\":\"0\",\"start_time\":\"5\","
                + "\"data\":[{\"view_id\":\"v1\"},{\"view_id\":\"v2\"}]}");
        broadcastAndWait(cache);
        assertTrue(cache.viewCache.containsKey("v1"));
        assertEquals("plan1", cache.viewCache.get("v2").viewClass);
        assertEquals(5L, cache.viewCache.get("v1").startTime);

        // A reload starts from empty: views whose file is gone go, a broken file adds nothing.
        new File(dir, "plan1.json").delete();
        write("broken.json", "{not json");
        broadcastAndWait(cache);
        assertTrue(cache.viewCache.isEmpty());

        // Plans that expired more than ten days ago lose their file (their views stay until the next reload).
        long old = System.currentTimeMillis() - 11L * 24 * 3600 * 1000;
        long recent = System.currentTimeMillis() - 24L * 3600 * 1000;
        write("old.json", "{\"plan_id\":\"old\",\"expire\":\"" + old + "\",\"data\":[{\"view_id\":\"a\"}]}");
        write("recent.json", "{\"plan_id\":\"recent\",\"expire\":\"" + recent + "\",\"data\":[{\"view_id\":\"b\"}]}");
        broadcastAndWait(cache);
        assertFalse(new File(dir, "old.json").exists());
        assertTrue(new File(dir, "recent.json").exists());
        assertTrue(cache.viewCache.containsKey("a"));
    }
}
