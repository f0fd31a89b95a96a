package com.tencent.ep.transfer.shortcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.ep.scanner.QRCodeParser;
import com.tencent.tmf.shark.server.CloudServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pairing short code is resolved to the PC's full QR content on the server of the "gallery.server" setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortCodeClientTest {

    private CloudServer server;
    private final ShortCodeTicket ticket = new ShortCodeTicket("acc-1", 1, "guid-1", "key", "", "", 0L);

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private Object[] get(String code) throws Exception {
        Object[] out = new Object[3];
        CountDownLatch done = new CountDownLatch(1);
        ShortCodeClient.INSTANCE.commonGet(code, ticket, (stage, msg, data) -> {
            out[0] = stage;
            out[1] = msg;
            out[2] = data;
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void aKnownCodeGivesTheQrContentAndAnUnknownOneFails() throws Exception {
        server.putShortCode("AB12", "https://qr.vendor.example/?payload");

        Object[] known = get("AB12");
        assertEquals("success", known[0]);
        assertEquals("https://qr.vendor.example/?payload", ((Map<?, ?>) known[2]).get("url"));

        Object[] unknown = get("ZZ99");
        assertEquals("fail", unknown[0]);
        assertEquals("unknown code", unknown[1]);
    }

    @Test
    public void noServerAnswersAsANetworkFailure() throws Exception {
        server.stop();
        Object[] out = get("AB12");
        assertEquals("network", out[0]);
    }

    @Test
    public void aShortCodeQrCarriesItsCodeInTheScEnvelope() {
        assertEquals("AB12", QRCodeParser.INSTANCE.extractShortCode(qr("sc||1||AB12")));
        assertEquals(null, QRCodeParser.INSTANCE.extractShortCode(qr("sc||1||  ")));
        assertEquals(null, QRCodeParser.INSTANCE.extractShortCode(qr("1.0||PC||windows||guid||h||80||c")));
        assertEquals(null, QRCodeParser.INSTANCE.extractShortCode("https://elsewhere.example/?" + b64("sc||1||AB12")));
    }

    private static String qr(String envelope) {
        return "https://qr.vendor.example/?" + b64(envelope);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
