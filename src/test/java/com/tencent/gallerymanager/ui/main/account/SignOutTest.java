package com.tencent.gallerymanager.ui.main.account;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-out from the account page after a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void signOutLeavesNoAccountAndClosesThePage() throws Exception {
        SignInHost.signInWithQq();
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class).setup().get();
        page.findViewById(R.id.btn_logout).performClick();
        View signOut = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.more_string_logout));
        signOut.performClick();
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        assertFalse(AccountInfoManager.getInstance().isLoggedIn());
        assertEquals("", AccountInfoManager.getInstance().getLoginAccount());
    }
}
