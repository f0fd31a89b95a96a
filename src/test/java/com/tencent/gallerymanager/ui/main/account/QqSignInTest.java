package com.tencent.gallerymanager.ui.main.account;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.QUOTA;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.profile;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.signInWithQq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** QQ sign-in from the login screen through the SDK stand-in and the app's login exchange with the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QqSignInTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /**
     * The server opens an account for the machine's user; the app keeps its id, key and the server's
     * space. A key the server did not hand out is refused as an expired login (1002).
     */
    @Test
    public void signsInWithTheServersAccountAndKey() throws Exception {
        signInWithQq();
        AccountInfoManager account = AccountInfoManager.getInstance();
        assertTrue(account.isQqLoggedIn());
        assertEquals(System.getProperty("user.name"), account.getNickname());
        String key = account.getQqToken();
        assertEquals(account.getLoginAccount(), server.store().accountOf(account.getLoginAccount(), key));
        assertEquals(QUOTA, account.getLastSpaceTime());
        assertEquals(0, account.getSpaceUsed());

        AtomicInteger retCode = new AtomicInteger();
        account.setQqToken(key + "x");
        profile(retCode);
        assertEquals(1002, retCode.get());
        account.setQqToken(key);
        assertEquals(QUOTA, profile(retCode).totalSize);
        assertEquals(0, retCode.get());
    }
}
