package com.tencent.ep.pushmanu.impl.vendor.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIVOTransferActivityTest {

    @Test
    public void vivoNotificationClickReachesTheAppReceiverWithItsExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("vivo");
        final List<String> clicked = new ArrayList<>();
        ManufacturePushManager.getInstance().init(app, new ManufacturePushService.Builder().pushRcv(new IPushRcvService() {
            @Override
            public void onToken(String token) {
            }

            @Override
            public void onNewToken(String token) {
            }

            @Override
            public void onRegisterFailed(long errorCode, String reason) {
            }

            @Override
            public void onNotificationMsgArrived(int cmd, int bid, String extra) {
            }

            @Override
            public void onNotificationMsgClicked(int cmd, int bid, String extra) {
                clicked.add(extra);
            }
        }).build());

        // the vivo notification opens the transfer page with the push's extras
        Intent intent = new Intent(app, VIVOTransferActivity.class).putExtra("album", "42");
        Activity activity = Robolectric.buildActivity(VIVOTransferActivity.class, intent).create().get();

        assertEquals(1, clicked.size());
        assertEquals("42", new JSONObject(clicked.get(0)).getString("album"));
        assertTrue(activity.isFinishing());
    }
}
