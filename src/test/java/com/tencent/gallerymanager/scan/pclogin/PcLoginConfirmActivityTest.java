package com.tencent.gallerymanager.scan.pclogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.foundation.platform.app.base.context.AppContextHolder;

/** A computer's sign-in request, confirmed or refused on the phone of a signed-in account through the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PcLoginConfirmActivityTest {

    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AccountInfoManager.getInstance().setLoginState("alice", 0);
        AccountInfoManager.getInstance().setTouchSetUp("login-key");
        AccountInfoManager.getInstance().setNickname("Alice");
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    private PcLoginConfirmActivity open(String code, String scene) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcLoginConfirmActivity.class)
                .putExtra("extra_code", code)
                .putExtra("extra_scene", scene);
        return Robolectric.buildActivity(PcLoginConfirmActivity.class, intent).setup().get();
    }

    private static void awaitAnswer(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void confirmingSignsTheComputerInAndClosesAfterTheSuccessText() throws Exception {
        server.putPcRequest("login", "LG01");
        PcLoginConfirmActivity page = open("LG01", "");
        assertEquals("Alice", ((TextView) page.findViewById(R.id.tvNickname)).getText().toString());

        page.findViewById(R.id.btnApprove).performClick();
        TextView approve = page.findViewById(R.id.tvApprove);
        awaitAnswer(() -> approve.getText().toString().equals(page.getString(R.string.pc_login_success)));

        assertEquals("approve by alice", server.pcAnswer("LG01"));
        assertEquals(page.getString(R.string.pc_login_success), approve.getText().toString());
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theVaultSceneAsksWithItsOwnTextsAndBackRefuses() throws Exception {
        server.putPcRequest("login", "VT02");
        PcLoginConfirmActivity page = open("VT02", "vault");
        assertEquals(page.getString(R.string.pc_login_vault_confirm_desc),
                ((TextView) page.findViewById(R.id.tvDesc)).getText().toString());

        page.onBackPressed();
        awaitAnswer(page::isFinishing);

        assertTrue(page.isFinishing());
        assertEquals("reject by alice", server.pcAnswer("VT02"));
    }
}
