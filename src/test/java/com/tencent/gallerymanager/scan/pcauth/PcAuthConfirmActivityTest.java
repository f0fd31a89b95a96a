package com.tencent.gallerymanager.scan.pcauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import common.foundation.platform.app.base.context.AppContextHolder;

/** A computer's authorisation request, answered on the phone of a signed-in account through the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PcAuthConfirmActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AccountInfoManager.getInstance().setLoginState("alice", 0);
        AccountInfoManager.getInstance().setTouchSetUp("login-key");
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private PcAuthConfirmActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcAuthConfirmActivity.class)
                .putExtra("extra_pc_auth_code", code);
        return Robolectric.buildActivity(PcAuthConfirmActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the page's request has been answered (the reply is posted back to it). */
    private static void awaitAnswer(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void approvingAPendingRequestRecordsItAndCloses() throws Exception {
        server.putPcRequest("auth", "AB12");
        PcAuthConfirmActivity page = open("AB12");

        page.findViewById(R.id.btnApprove).performClick();
        awaitAnswer(page::isFinishing);

        assertTrue(page.isFinishing());
        assertEquals("approve by alice", server.pcAnswer("AB12"));
        assertEquals(page.getString(R.string.pc_auth_approved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeIsShownAndTheButtonsComeBack() throws Exception {
        PcAuthConfirmActivity page = open("ZZ99");

        page.findViewById(R.id.btnApprove).performClick();
        assertFalse(page.findViewById(R.id.btnApprove).isEnabled());
        awaitAnswer(() -> ShadowToast.getTextOfLatestToast() != null);

        assertFalse(page.isFinishing());
        assertEquals("unknown code (1)", ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.btnApprove).isEnabled());
        assertEquals(page.getString(R.string.pc_auth_approve), ((TextView) page.findViewById(R.id.tvApprove)).getText().toString());
        assertNull(server.pcAnswer("ZZ99"));
    }
}
