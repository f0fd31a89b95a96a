package com.tencent.gallerymanager.ui.main.account;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** WeChat sign-in: the stand-in's answer comes back through the app's WXEntryActivity; the server exchanges its code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatSignInTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /** "Use WeChat instead", continue: signed in to the server's account; the same code handed in again fails. */
    @Test
    public void signsInThroughTheEntryActivityAndACodeServesOnce() throws Exception {
        LoginSelectActivity screen = SignInHost.loginScreen();
        screen.findViewById(R.id.tv_login_use_wx).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        withText(tips.getWindow().getDecorView(), screen.getString(R.string.dialog_login_tips_go)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        AccountInfoManager account = AccountInfoManager.getInstance();
        assertTrue(account.isWxLoggedIn());
        assertEquals(System.getProperty("user.name"), account.getNickname());
        assertEquals(account.getLoginAccount(), server.store().accountOf(account.getLoginAccount(), account.getTouchSetUp()));

        LoginSelectActivity again = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        String failed = again.getString(R.string.str_login_exception_err);
        waitFor(() -> ShadowDialog.getLatestDialog() != tips
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed) != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed));
    }
}
