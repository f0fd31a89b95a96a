package com.tencent.tmf.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.impl.dynamic.HWTransferActivity;
import com.tencent.tmf.push.impl.oppo.OppoTransferActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VendorTransferActivitiesTest {
    /** The app's receiver, as DorveRaMgr hands it to PushCenter.init. */
    static final class Receiver extends TMFPushRcvService {
        final List<String> clicked = new ArrayList<>();

        @Override
        public void onRegisterResult(long errorCode, String message) {
        }

        @Override
        public void onReceivePushMsg(String message) {
        }

        @Override
        public void onNewToken(String token) {
        }

        @Override
        public void onNotificationMsgArrived(int cmd, int bid, String extra) {
        }

        @Override
        public void onNotificationMsgClicked(int cmd, int bid, String extra) {
            clicked.add(extra);
        }

        @Override
        public void onUpgrade(int version) {
        }
    }

    static final Receiver RECEIVER = new Receiver();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushCenter.init(app, null, RECEIVER, null);
        RECEIVER.clicked.clear();
    }

    @Test
    public void oppoNotificationClickIsHandedToTheAppAndOpensTheWebPage() throws Exception {
        // the OPPO notification carries the tmf extras and the business's own extras
        Intent intent = new Intent(app, OppoTransferActivity.class)
                .putExtra("tmf_uri", "https://example.com/page")
                .putExtra("tmf_kv", "kv")
                .putExtra("album", "42");
        Activity activity = Robolectric.buildActivity(OppoTransferActivity.class, intent).create().get();

        assertEquals(1, RECEIVER.clicked.size());
        assertEquals("42", new JSONObject(RECEIVER.clicked.get(0)).getString("album"));
        assertTrue(activity.isFinishing());
        assertEquals("https://example.com/page", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void huaweiNotificationClickOpensTheAppPageItNames() {
        String target = "intent:#Intent;component=com.tencent.gallerymanager/"
                + OppoTransferActivity.class.getName() + ";end";
        Intent intent = new Intent(app, HWTransferActivity.class)
                .setData(Uri.parse("tmfpush://notify?tmf_kv=kv&intentUri=" + Uri.encode(target)));
        Activity activity = Robolectric.buildActivity(HWTransferActivity.class, intent).create().get();

        assertEquals(1, RECEIVER.clicked.size());
        assertTrue(activity.isFinishing());
        assertEquals(OppoTransferActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intentOfAnotherAppIsNotStarted() {
        String target = "intent:#Intent;component=com.example.other/.Main;end";
        Intent intent = new Intent(app, HWTransferActivity.class)
                .setData(Uri.parse("tmfpush://notify?tmf_kv=kv&intentUri=" + Uri.encode(target)));
        Robolectric.buildActivity(HWTransferActivity.class, intent).create();

        assertEquals(1, RECEIVER.clicked.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
