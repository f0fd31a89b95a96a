package com.tencent.qqpimsecure.obvilix.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.push.ipc.PushClient;
import app.push.ipc.PushConnection;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.connect.DisplayMsgHandler;
import com.tencent.qqpimsecure.pushcore.connect.IConnectionSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushProxyServiceTest {

    @Test
    public void displaySideRequestReachesTheCoreClientRegisteredThroughTheBinder() throws Exception {
        PushProxyService service = Robolectric.buildService(PushProxyService.class).create().get();
        // the core side (CoreMsgHandler) binds the service and registers its PushClient
        PushConnection connection = PushConnection.Stub.asInterface(service.onBind(new Intent()));
        final List<int[]> received = new ArrayList<>();
        connection.register(new PushClient.Stub() {
            @Override
            public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply) {
                received.add(new int[]{commandId, extraInfo[0], extraInfo[1]});
            }
        });
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();

        // a push shown on the display side reports its event to the core
        DisplayMsgHandler.getInstance().sendAsyncRequest(IConnectionSender.FUNCTION_ID.D2C_PUSH_EVENT_SEND,
                new int[]{7, -1}, new Bundle(), null);
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();

        assertEquals(1, received.size());
        assertArrayEquals(new int[]{IConnectionSender.FUNCTION_ID.D2C_PUSH_EVENT_SEND, 7, -1}, received.get(0));
    }

    @Test
    public void aClientBindingAgainAfterAllUnboundStillGetsRequests() throws Exception {
        PushProxyService service = Robolectric.buildService(PushProxyService.class).create().get();
        Intent intent = new Intent();
        IBinder binder = service.onBind(intent);
        // every client unbinds while the service stays; the next bind gets the binder the system kept, without onBind
        service.onUnbind(intent);
        PushConnection connection = PushConnection.Stub.asInterface(binder);
        final List<Integer> received = new ArrayList<>();
        connection.register(new PushClient.Stub() {
            @Override
            public void sendRequest(int commandId, int[] extraInfo, Bundle data, Bundle reply) {
                received.add(extraInfo[0]);
            }
        });
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();

        DisplayMsgHandler.getInstance().sendAsyncRequest(IConnectionSender.FUNCTION_ID.D2C_PUSH_EVENT_SEND,
                new int[]{9, -1}, new Bundle(), null);
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(9, (int) received.get(0));
    }
}
