package com.tencent.ep.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.ep.scanner.model.QRCodeData;
import com.tencent.ep.scanner.pcside.PcPairingPeer;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pairing handshake with the PC: probe, then the token sealed under the QR code's PC guid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PCConnectorTest {

    private PcPairingPeer pc;

    @After
    public void closePc() {
        if (pc != null) {
            pc.close();
        }
    }

    private PCConnector.Result connect(QRCodeData qr, String token) throws Exception {
        PCConnector connector = new PCConnector(qr, "acc-1", 1, "nick", token, "Phone", "dev-1",
                "guid-1", "Model", "", "1.0", 1);
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> connector.connect(cont));
    }

    private QRCodeData qr(String guid, int port, String checkCode) {
        return new QRCodeData("1.0", guid, "PC", "windows", Collections.singletonList("127.0.0.1"), port, checkCode,
                0, null, Collections.emptyList(), null, null, null, null);
    }

    @Test
    public void pairsAndThePcOpensTheTokenWithTheGuidFromTheQrCode() throws Exception {
        pc = new PcPairingPeer("pc-guid-123", "check-1", "secret-token");

        PCConnector.Result result = connect(qr("pc-guid-123", pc.port(), "check-1"), "secret-token");

        assertEquals(new PCConnector.Result.Success("127.0.0.1", "pc-guid-123"), result);
        assertEquals("secret-token", pc.receivedToken());
        assertTrue(pc.receivedMessage().getBoolean("encrypted"));
        assertEquals("acc-1", pc.receivedMessage().getString("account_id"));
    }

    @Test
    public void aTokenSealedUnderAnotherGuidIsRejected() throws Exception {
        pc = new PcPairingPeer("pc-guid-123", "check-1", "secret-token");

        PCConnector.Result result = connect(qr("other-guid", pc.port(), "check-1"), "secret-token");

        assertTrue(result instanceof PCConnector.Result.Error);
        assertTrue(((PCConnector.Result.Error) result).getMessage().startsWith("PC 拒绝连接"));
    }
}
