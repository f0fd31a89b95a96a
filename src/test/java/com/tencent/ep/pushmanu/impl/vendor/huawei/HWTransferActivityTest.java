package com.tencent.ep.pushmanu.impl.vendor.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.ep.pushmanu.api.config.IPushRcvService;
import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.ManufacturePushManager;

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
public class HWTransferActivityTest {
    // the push client keeps the first receiver it was given (its init runs once a process)
    private static final List<String> clicked = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clicked.clear();
        ShadowBuild.setBrand("huawei");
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
    public void huaweiNotificationClickHandsTheCustomExtrasToTheAppAndOpensTheWebPage() {
        // HMS opens the transfer page with the push's keys in the data uri
        Uri data = Uri.parse("pushscheme://com.tencent.gallerymanager/notify?tmf_kv=kv&webUri="
                + Uri.encode("https://example.com/page") + "&custom_kv=" + Uri.encode("{\"album\":\"42\"}"));
        Activity activity = Robolectric.buildActivity(HWTransferActivity.class, new Intent(app, HWTransferActivity.class).setData(data)).create().get();

        assertEquals(1, clicked.size());
        assertEquals("{\"album\":\"42\"}", clicked.get(0));
        assertTrue(activity.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }

    @Test
    public void aJumpThatIsNeitherLauncherNorALinkIsDroppedAndSoIsAClickWithoutData() {
        Uri data = Uri.parse("pushscheme://com.tencent.gallerymanager/notify?intentUri=" + Uri.encode("not a link"));
        Activity activity = Robolectric.buildActivity(HWTransferActivity.class, new Intent(app, HWTransferActivity.class).setData(data)).create().get();
        assertTrue(activity.isFinishing());

        Activity bare = Robolectric.buildActivity(HWTransferActivity.class, new Intent(app, HWTransferActivity.class)).create().get();
        assertTrue(bare.isFinishing());
        assertTrue(clicked.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
