package com.tencent.gallerymanager.transfersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.ep.transferui.RemoteTransferImpl;
import com.tencent.gallerymanager.TransferExample;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TransferEntry as a host drives it: the bootstrap against the server replacement, and the scanner's permission requests. */
@RunWith(RobolectricTestRunner.class)
public class TransferEntryTest {

    private CloudServer server;
    private Application app;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        SharkNetworkManager.getInstance().init(app, false);
        String[] guid = new String[1];
        SharkNetworkManager.getInstance().fetchGuid(g -> guid[0] = g);
        await(() -> guid[0] != null);
        // The account manager is a singleton kept across the tests of this class: each starts signed out.
        AccountInfoManager.getInstance().setLoginState("", 0);
        AccountInfoManager.getInstance().setTouchSetUp("");
        TransferEntry.setHostBridge(new TransferExample.Host(app) {
            @Override
            public void requestCameraPermission(Activity activity, Function1<? super Boolean, Unit> onResult) {
                asked.add("camera on " + activity.getClass().getSimpleName());
                onResult.invoke(true);
            }
        });
    }

    @After
    public void tearDown() {
        TransferEntry.onLogout();
        System.clearProperty("gallery.server");
        server.stop();
    }

    private Boolean ready() throws InterruptedException {
        Boolean[] answer = new Boolean[1];
        TransferEntry.ensureSdkReady(app, ok -> {
            answer[0] = ok;
            return Unit.INSTANCE;
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void signIn() {
        AccountInfoManager.getInstance().setLoginState("alice", 0);
        AccountInfoManager.getInstance().setTouchSetUp("login-key");
    }

    @Test
    public void aSignedInHostGetsTheSdkReadyWithTheServersTicket() throws Exception {
        signIn();

        assertTrue(ready());

        assertTrue(TransferEntry.isSdkReady());
        assertNotNull(server.ticketToken("alice"));
        assertEquals(server.ticketToken("alice"), RemoteTransferImpl.getMe().getToken());
        assertEquals("alice", RemoteTransferImpl.getMe().getShortCodeTicket().getAccountId());
    }

    @Test
    public void signedOutTheBootstrapFailsAndALaterCallStartsAgain() throws Exception {
        assertFalse(ready());
        assertFalse(TransferEntry.isSdkReady());

        signIn();

        assertTrue(ready());
    }

    @Test
    public void theScannersCameraRequestGoesToTheHostOnThePageThatOpenedIt() throws Exception {
        signIn();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TransferEntry.openScannerPage(page, () -> { });
        await(TransferEntry::isSdkReady);

        boolean[] granted = new boolean[1];
        boolean handled = RemoteTransferImpl.getMe().requestPermissions(new String[]{Manifest.permission.CAMERA}, ok -> {
            granted[0] = ok;
            return Unit.INSTANCE;
        });

        assertTrue(handled);
        assertTrue(granted[0]);
        assertEquals("[camera on Activity]", asked.toString());
    }
}
