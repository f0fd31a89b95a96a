package com.tencent.qqpimsecure.pushcore.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenReceiverTest {

    @Test
    public void screenBroadcastsDriveTheScreenAndUserPresentGates() {
        Application app = RuntimeEnvironment.getApplication();
        ObviLixProxy.setApplicationContext(app);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // registered the way initCoreService registers it (once per process)
        ObviLixProxy.ScreenReceiver.registered = false;
        new ObviLixProxy.ScreenReceiver().register(app);

        app.sendBroadcast(new Intent("android.intent.action.SCREEN_ON"));
        app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushGateLimit.getInstance().isScreenOn());
        assertTrue(PushGateLimit.getInstance().isUserPresent());

        // screen off also clears user-present until the next unlock
        app.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushGateLimit.getInstance().isScreenOn());
        assertFalse(PushGateLimit.getInstance().isUserPresent());
    }
}
