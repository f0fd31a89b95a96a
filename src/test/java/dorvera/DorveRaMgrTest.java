package dorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.push.base.PushConfig;
import app.push.base.PushReceiver;
import app.push.init.PushServiceInitializer;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Start-up hands the push SDK DorveRaMgr's PushReceiver; the SDK's callbacks reach the app's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorveRaMgrTest {
    private final List<String> heard = new ArrayList<>();
    private TMFPushRcvService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        PushReceiver receiver = new PushReceiver() {
            @Override
            public void onToken(String token) { heard.add("token " + token); }
            @Override
            public void onMessageClicked(int pushId, int type, String content) {
                heard.add("click " + pushId + " " + type + " [" + content + "]");
            }
            @Override
            public void onErrorCode(int errCode) { heard.add("error " + errCode); }
            @Override
            public void onStatus(long srvStatus, String msg) { heard.add("status " + srvStatus + " " + msg); }
            @Override
            public void onNotify(int pushId, int type, String content) { heard.add("notify " + pushId + " " + type); }
        };
        PushConfig config = new PushConfig.PushConfigBuilder().setReceiver(receiver).setBuildNo(1).build();
        PushServiceInitializer.initialize(app, config);
        service = PushCenter.getTMFPushServiceImpl();
    }

    @Test
    public void sdkCallbacksReachTheAppReceiver() {
        assertTrue(service instanceof DorveRaMgr.PushReceiver);
        service.onRegisterResult(0L, "ok");
        service.onNewToken("tok");
        service.onNotificationMsgArrived(3, 4, "{}");
        service.onNotificationMsgClicked(5, 6, "{\"a\":1}");
        service.onUpgrade(7);
        assertEquals(List.of("status 0 ok", "token tok", "notify 3 4", "click 5 6 [{\"a\":1}]", "error 7"), heard);
    }

    @Test
    public void errorCodeClicksAreForwardedEmptyAndNullExtraBecomesEmpty() {
        service.onNotificationMsgClicked(5, 6, "errorCode=12");
        service.onNotificationMsgClicked(5, 6, "errorCode=x");
        service.onNotificationMsgClicked(8, 9, null);
        assertEquals(List.of("click 0 0 []", "click 0 0 []", "click 8 9 []"), heard);
    }

    @Test(expected = IllegalArgumentException.class)
    public void configWithoutBuildNumberIsRejected() {
        new PushConfig.PushConfigBuilder().setReceiver(new PushReceiver() {
            public void onToken(String token) { }
            public void onMessageClicked(int pushId, int type, String content) { }
            public void onErrorCode(int errCode) { }
        }).build();
    }
}
