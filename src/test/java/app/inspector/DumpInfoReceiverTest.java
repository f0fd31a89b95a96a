package app.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A page resumed hands its info to ViewInfoManager, which registers DumpInfoReceiver; the dump broadcast queues a dump of that page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DumpInfoReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // ServiceManager keeps the first ThreadManager registered, so the queue is shared by the tests.
    private static final List<Runnable> queued = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        queued.clear();
        ServiceManager.registerService(ThreadManager.class, new ThreadManager() {
            public void addTask(Runnable r, String s) { queued.add(r); }
            public void addUrgentTask(Runnable r, String s) { queued.add(r); }
            public Looper getHandlerThreadLooper(String s) { return null; }
            public HandlerThread newFreeHandlerThread(String s) { return null; }
            public HandlerThread newFreeHandlerThread(String s, int i) { return null; }
            public Thread newFreeThread(Runnable r, String s) { return null; }
        });
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dumpBroadcastQueuesADumpOfTheCurrentPage() {
        PageInfo page = new PageInfo.Builder().setPageName("FrameActivity").build();
        ViewInfoManager.getInstance().setInfo(page);
        broadcast("aciton_uiautomator_get_info");
        assertEquals(1, queued.size());
        assertTrue(queued.get(0) instanceof PageInfoDumpTask);
        assertSame(page, ((PageInfoDumpTask) queued.get(0)).info);
    }

    @Test
    public void pageWithoutNameIsNotDumpedAndReRegisteringKeepsOneReceiver() {
        ViewInfoManager.getInstance().setInfo(new PageInfo.Builder().build());
        broadcast("aciton_uiautomator_get_info");
        assertEquals(0, queued.size());

        ViewInfoManager.getInstance().setInfo(new DefaultPageInfo());
        ViewInfoManager.getInstance().setInfo(new DefaultPageInfo());
        broadcast("aciton_uiautomator_get_info");
        assertEquals(1, queued.size());
    }
}
