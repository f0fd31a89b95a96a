package com.tencent.gallerymanager.transmitcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityReceiverTest {

    /** The system's network change reaches the manifest receiver, which hands it to TransmitService as "what" 1. */
    @Test
    public void networkChangeStartsTransmitServiceToRecheckTheNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start (GalleryAppLikeProxy) fills the holder the transmit controller reads.
        AppContextHolder.init(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TransmitService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("what", 0));
        TransmitService service = Robolectric.buildService(TransmitService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }
}
