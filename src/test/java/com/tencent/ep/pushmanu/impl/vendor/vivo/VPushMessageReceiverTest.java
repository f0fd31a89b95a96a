package com.tencent.ep.pushmanu.impl.vendor.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPushMessageReceiverTest {

    @Test
    public void theVivoChannelReachesTheReceiverButClicksAreLeftToTheTransferPage() {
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

        // the vivo push client delivers through this action to the manifest receiver
        Intent intent = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(VPushMessageReceiver.class.getName(), receivers.get(0).activityInfo.name);

        VPushMessageReceiver receiver = new VPushMessageReceiver();
        receiver.onReceive(app, intent);
        receiver.onReceiveRegId(app, "reg-id");
        receiver.onNotificationMessageClicked(app, new UPSNotificationMessage(1L, "title", "content",
                "https://example.com/page", Collections.singletonMap("album", "42")));
        // the notification opens VIVOTransferActivity, which hands the click over
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void aSkipContentCountsAsWebLinkWhenItLooksLikeOne() {
        assertTrue(VPushMessageReceiver.isHttpUrl("https://example.com/page"));
        assertTrue(VPushMessageReceiver.isHttpUrl("example.com"));
        assertFalse(VPushMessageReceiver.isHttpUrl("not a link"));
        assertFalse(VPushMessageReceiver.isHttpUrl(null));
    }
}
