package com.tencent.tmf.push.impl.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.tmf.push.impl.dynamic.huawei.HuaweiMessageServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HuaweiPushProxyReceiverTest {

    @Test
    public void broadcastsWaitForTheVendorJarAndWithoutItNoRealReceiverTakesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system builds the manifest receiver before the SDK knows its load result
        HuaweiPushProxyReceiver early = new HuaweiPushProxyReceiver();
        early.onReceive(app, new Intent("com.huawei.android.push.intent.RECEIVE"));

        HuaweiMessageServiceTest.initPushOnAHuaweiPhone(app);
        assertFalse(DynamicLoadManager.getInstance().isPending());
        assertEquals(-100, DynamicLoadManager.getInstance().getLoadStatus());
        // the held-back broadcast was dropped without building the real receiver
        assertTrue(HuaweiMessageServiceTest.caught.isEmpty());

        // once the result is known the real receiver is looked up at once; it is in the vendor jar
        HuaweiPushProxyReceiver receiver = new HuaweiPushProxyReceiver();
        assertEquals(1, HuaweiMessageServiceTest.caught.size());
        assertTrue(HuaweiMessageServiceTest.caught.get(0) instanceof ClassNotFoundException);
        assertTrue(HuaweiMessageServiceTest.caught.get(0).getMessage().contains("huawei.HuaweiPushReceiver"));
        receiver.onReceive(app, new Intent("com.huawei.android.push.intent.RECEIVE"));

        // a proxy naming no receiver falls back to the ROM table, which has none for Huawei
        new DynamicProxyReceiver().onReceive(app, new Intent("com.huawei.android.push.intent.RECEIVE"));
        assertEquals(1, HuaweiMessageServiceTest.caught.size());
        assertTrue(HuaweiMessageServiceTest.clicked.isEmpty());
    }
}
