package com.tencent.gallerymanager.ui.main.account;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.app;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The phone's sign-in history (7530), in a JVM of its own: it leaves the saved login type that WeChatSignInTest starts without. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginHistoryTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /**
     * Signed in with WeChat, signed out, then the app's files gone (a new install): the start asks the
     * server for this phone's sign-ins (7530) and the login screen offers WeChat first again.
     */
    @Test
    public void newInstallOffersTheSignInThisPhoneUsed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where the app keeps login.cfg
        DeviceInfo2.setAgreed(true);
        VipExpiryNotifier.saveLoginType(1);
        LoginSelectActivity screen = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        screen.findViewById(R.id.login_user_check).performClick();
        screen.findViewById(R.id.wx_login_btn_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> AccountInfoManager.getInstance().isWxLoggedIn()));
        AccountInfoManager.getInstance().logout(() -> { });
        assertTrue(waitFor(() -> !AccountInfoManager.getInstance().isLoggedIn()));
        new File(StoragePaths.getRootDir(), "login.cfg").delete();

        VipExpiryNotifier.syncLoginHistory();
        assertTrue(waitFor(() -> VipExpiryNotifier.readSavedLoginType() == 1));
        LoginSelectActivity fresh = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.wx_login_btn_text).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.qq_login_btn_text).getVisibility());
        SignInHost.picture(fresh, "login-offers-wechat");
    }
}
