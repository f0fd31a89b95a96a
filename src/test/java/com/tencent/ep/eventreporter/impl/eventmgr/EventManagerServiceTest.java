package com.tencent.ep.eventreporter.impl.eventmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.config.ComponentManager;
import app.service.contract.ThreadManager;

import dralerex.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventManagerServiceTest {
    /** The host's thread service, which the app binds when it sets up its components. */
    public static final class Threads implements ThreadManager {
        @Override
        public void addTask(Runnable runnable, String name) {
            runnable.run();
        }

        @Override
        public void addUrgentTask(Runnable runnable, String name) {
            runnable.run();
        }

        @Override
        public Looper getHandlerThreadLooper(String name) {
            return Looper.getMainLooper();
        }

        @Override
        public HandlerThread newFreeHandlerThread(String name) {
            return new HandlerThread(name);
        }

        @Override
        public HandlerThread newFreeHandlerThread(String name, int priority) {
            return new HandlerThread(name, priority);
        }

        @Override
        public Thread newFreeThread(Runnable runnable, String name) {
            return new Thread(runnable, name);
        }
    }

    @Test
    public void boundReporterGetsTheSessionAndPersistedSequenceNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentManager.init(app, null);
        ComponentManager.bind(ThreadManager.class, Threads.class);
        // EventServiceClient starts and binds the service, then talks to it through EventManager
        EventManagerService service = Robolectric.buildService(EventManagerService.class).create().get();
        EventManager manager = EventManager.Stub.asInterface(service.onBind(new Intent()));

        assertFalse(TextUtils.isEmpty(manager.getSessionId()));
        int first = manager.getSeqId();
        int second = manager.getSeqId();
        assertEquals(first + 1, second);
        assertEquals(second, app.getSharedPreferences("e_seq", Context.MODE_PRIVATE).getInt("k_s_i", 0));
        assertTrue(first >= 1);
    }

    @Test
    public void reporterStartedInTheBackgroundDoesNotBlockItsCallers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentManager.init(app, null);
        ComponentManager.bind(ThreadManager.class, Threads.class);
        // as a device refuses a service start from an app in the background
        EventServiceClient.getInstance().connect(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        });
        FutureTask<String> session = new FutureTask<>(() -> EventServiceClient.getInstance().getSessionId());
        new Thread(session).start();
        assertEquals("service_error", session.get(5, TimeUnit.SECONDS));
    }
}
