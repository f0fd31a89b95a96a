package com.tencent.gallerymanager.business.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;


import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.b_2;
import com.coloros.mcssdk.e.d_2;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.gallerymanager.business.push.huaweipush.HuaweiPushMessageReceiver;
import com.tencent.gallerymanager.business.push.mipush.MiPushMessageReceiver;
import com.tencent.gallerymanager.business.push.oppopush.OppoPushMessageService;
import com.tencent.gallerymanager.business.push.vivopush.PushMessageReceiverImpl;
import com.tencent.gallerymanager.business.push.vivopush.VivoPushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The vendor push receivers, driven the way each vendor SDK calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VendorPushReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void huaweiTokenIsRegisteredAndOpenedNotificationCancelled() {
        HuaweiPushMessageReceiver receiver = new HuaweiPushMessageReceiver();
        receiver.onToken(context, "hw-token");
        assertEquals("hw-token", PushRegistrar.getRegId(1));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());
        Bundle extras = new Bundle();
        extras.putInt("pushNotifyId", 7);
        receiver.onEvent(context, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void miRegisterResultKeepsIdOnlyOnSuccess() {
        MiPushMessageReceiver receiver = new MiPushMessageReceiver();
        receiver.onReceiveRegisterResult(context,
                new MiPushCommandMessage("register", Collections.singletonList("mi-id"), 0L, null));
        assertEquals("mi-id", PushRegistrar.getRegId(2));
        receiver.onReceiveRegisterResult(context,
                new MiPushCommandMessage("register", Collections.singletonList("bad-id"), 70000001L, "failed"));
        assertEquals("mi-id", PushRegistrar.getRegId(2));
    }

    @Test
    public void vivoReceiversRegisterTheirIds() {
        new VivoPushReceiver().onReceiveRegId(context, "vivo-id");
        assertEquals("vivo-id", PushRegistrar.getRegId(4));
        new PushMessageReceiverImpl().onReceiveRegId(context, "vivo-id-2");
        assertEquals("vivo-id-2", PushRegistrar.getRegId(4));
    }

    @Test
    public void oppoServiceTakesTheThreeMessageKinds() {
        OppoPushMessageService service = Robolectric.setupService(OppoPushMessageService.class);
        service.a(context, new b_2(12289, "registered", 0));
        service.a(context, new a_2("app message"));
        service.a(context, new d_2("data message"));
        assertNull(service.onBind(null));
    }
}
