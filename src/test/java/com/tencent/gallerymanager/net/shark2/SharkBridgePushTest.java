package com.tencent.gallerymanager.net.shark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import Protocol.URCMD.SCPushExternalRecommend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkBridgePushTest {

    /** The push channel hands the server's push to the listener of its command, decoded into that command's struct, once per device. */
    @Test
    public void pushChannelDeliversTheServersPushOnceToItsListener() throws Exception {
        Properties file = new Properties();
        file.load(new InputStreamReader(new FileInputStream("stubs/com/tencent/tmf/shark/server/push.properties"), StandardCharsets.UTF_8));
        CloudServer server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        SharkBridge bridge = new SharkBridge();
        try {
            bridge.init(RuntimeEnvironment.getApplication(), false);
            CountDownLatch guid = new CountDownLatch(1);
            bridge.registerCallback((ret, value) -> guid.countDown());
            assertTrue(guid.await(10, TimeUnit.SECONDS));
            List<JceStruct> pushes = new CopyOnWriteArrayList<>();
            bridge.registerPush(13722, new SCPushExternalRecommend(), 0, (seq, pushId, cmd, push) -> {
                pushes.add(push);
                return null;
            });
            Thread.sleep(3500); // the channel is looked at each second
            assertEquals(1, pushes.size());
            SCPushExternalRecommend push = (SCPushExternalRecommend) pushes.get(0);
            assertEquals(file.getProperty("title"), push.recommendList.get(0).content.title);
            assertEquals(file.getProperty("jump"), push.recommendList.get(0).content.url);
        } finally {
            bridge.stop();
            System.clearProperty("gallery.server");
            server.stop();
        }
    }

    /** After stop and a new init, a push listener registered then still gets the server's push. */
    @Test
    public void pushIsDeliveredAfterStopAndInitAgain() throws Exception {
        CloudServer server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        SharkBridge bridge = new SharkBridge();
        try {
            bridge.init(RuntimeEnvironment.getApplication(), false);
            CountDownLatch guid = new CountDownLatch(1);
            bridge.registerCallback((ret, value) -> guid.countDown());
            assertTrue(guid.await(10, TimeUnit.SECONDS));
            // A listener for another command opens the channel, which ends after stop.
            bridge.registerPush(1, new SCPushExternalRecommend(), 0, (seq, pushId, cmd, push) -> null);
            bridge.stop();
            Thread.sleep(2500);
            bridge.init(RuntimeEnvironment.getApplication(), false);
            List<JceStruct> pushes = new CopyOnWriteArrayList<>();
            bridge.registerPush(13722, new SCPushExternalRecommend(), 0, (seq, pushId, cmd, push) -> {
                pushes.add(push);
                return null;
            });
            Thread.sleep(3500);
            assertEquals(1, pushes.size());
        } finally {
            bridge.stop();
            System.clearProperty("gallery.server");
            server.stop();
        }
    }
}
