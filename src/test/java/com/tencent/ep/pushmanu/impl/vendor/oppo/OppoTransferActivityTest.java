package com.tencent.ep.pushmanu.impl.vendor.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;

import org.json.JSONObject;
import org.junit.Before;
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
public class OppoTransferActivityTest {
    // the push client keeps the first receiver it was given (its init runs once a process)
    private static final List<String> clicked = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clicked.clear();
        ShadowBuild.setBrand("oppo");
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
    }

    @Test
    public void oppoNotificationClickHandsTheBusinessExtrasToTheAppAndOpensTheWebPage() throws Exception {
        Intent intent = new Intent(app, OppoTransferActivity.class)
                .putExtra("tmf_uri", "https://example.com/page")
                .putExtra("tmf_kv", "kv")
                .putExtra("album", "42");
        Activity activity = Robolectric.buildActivity(OppoTransferActivity.class, intent).create().get();

        assertEquals(1, clicked.size());
        JSONObject extra = new JSONObject(clicked.get(0));
        assertEquals("42", extra.getString("album"));
        assertFalse(extra.has("tmf_kv"));
        assertTrue(activity.isFinishing());
        assertEquals("https://example.com/page", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aJumpThatIsNeitherLauncherNorALinkIsDropped() {
        Intent intent = new Intent(app, OppoTransferActivity.class).putExtra("tmf_uri", "not a link");
        Activity activity = Robolectric.buildActivity(OppoTransferActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertTrue(clicked.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(OppoTransferActivity.isHttpUrl("example.com/a"));
        assertFalse(OppoTransferActivity.isHttpUrl(""));
    }
}
