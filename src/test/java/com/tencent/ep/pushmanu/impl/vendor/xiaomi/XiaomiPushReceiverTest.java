package com.tencent.ep.pushmanu.impl.vendor.xiaomi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.xiaomi.mipush.sdk.s;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiaomiPushReceiverTest {

    @Test
    public void aSuccessfulRegisterHandsOverTheTokenAndNoFailure() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        final List<String> results = new ArrayList<>();
        ManufacturePushManager.getInstance().init(app, new ManufacturePushService.Builder().pushRcv(new IPushRcvService() {
            @Override
            public void onToken(String token) {
                results.add("token " + token);
            }

            @Override
            public void onNewToken(String token) {
            }

            @Override
            public void onRegisterFailed(long errorCode, String reason) {
                results.add("failed " + errorCode);
            }

            @Override
            public void onNotificationMsgArrived(int cmd, int bid, String extra) {
            }

            @Override
            public void onNotificationMsgClicked(int cmd, int bid, String extra) {
            }
        }).build());
        // the client's own start-up result (no app id here) is not the one under test
        results.clear();

        new XiaomiPushReceiver().onReceiveRegisterResult(app,
                new s("register", Collections.singletonList("mi-reg-id"), 0L, null));

        assertEquals(Collections.singletonList("token mi-reg-id"), results);
    }
}
