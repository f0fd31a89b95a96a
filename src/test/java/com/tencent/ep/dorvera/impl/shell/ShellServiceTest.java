package com.tencent.ep.dorvera.impl.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShellServiceTest {

    @Test
    public void shellServiceStandsInForAMissingServiceWithoutABinder() {
        // ActivityThreadHook renames a service whose class is missing to ShellService; the system
        // then creates, starts and binds it like the original.
        Intent intent = new Intent("com.example.MISSING_SERVICE");
        ServiceController<ShellService> controller = Robolectric.buildService(ShellService.class, intent).create();
        ShellService service = controller.get();
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        assertNull(service.onBind(intent));
        controller.destroy();
    }

    @Test
    public void shellReceiverSwallowsTheBroadcastOfAMissingReceiver() {
        new ShellReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.example.MISSING"));
    }
}
