package com.tencent.tmf.push.impl.dynamic.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IExceptionService;
import com.tencent.tmf.push.impl.dynamic.DynamicLoadManager;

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
public class HuaweiMessageServiceTest {
    public static final List<String> clicked = new ArrayList<>();
    public static final List<Throwable> caught = new ArrayList<>();

    /** The app's receiver and error service, as DorveRaMgr.init hands them to PushCenter. */
    public static void initPushOnAHuaweiPhone(Application app) throws Exception {
        ShadowBuild.setBrand("huawei");
        PushCenter.setExceptionService(new IExceptionService() {
            @Override
            public boolean needHandleException() {
                return true;
            }

            @Override
            public void handleCatchException(Throwable e) {
                caught.add(e);
            }
        });
        PushCenter.init(app, null, new TMFPushRcvService() {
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
        }, DynamicLoadConfig.builder(app).setDynamicEnabled(true)
                .setJarPath(app.getDir("tmf_push", 0).getAbsolutePath()).build());
        // the vendor jar is looked up on the SDK's own thread
        for (int i = 0; i < 100 && DynamicLoadManager.getInstance().isPending(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void withoutADownloadedVendorJarAStartTellsTheAppTheLoadErrorAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // created before the load result is known: its start is held back
        HuaweiMessageService early = Robolectric.buildService(HuaweiMessageService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, early.onStartCommand(new Intent("com.huawei.push.action.MESSAGING_EVENT"), 0, 1));

        initPushOnAHuaweiPhone(app);
        assertFalse(DynamicLoadManager.getInstance().isPending());
        // no jar was ever stored (-100): held-back starts are dropped, not replayed
        assertTrue(clicked.isEmpty());
        assertFalse(shadowOf(early).isStoppedBySelf());

        // the HMS message service is started by the push channel
        HuaweiMessageService service = Robolectric.buildService(HuaweiMessageService.class,
                new Intent("com.huawei.push.action.MESSAGING_EVENT")).create().startCommand(0, 2).get();
        assertEquals(1, clicked.size());
        assertEquals("errorCode=-100", clicked.get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // the real HMS service lives in the vendor jar: binding falls back to no binder
        assertNull(service.onBind(new Intent()));
        assertFalse(caught.isEmpty());
    }
}
