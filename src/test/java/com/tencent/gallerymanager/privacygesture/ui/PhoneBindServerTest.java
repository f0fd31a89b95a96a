package com.tencent.gallerymanager.privacygesture.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * After a QQ sign-in, binding the secure phone from the privacy space's settings: the server
 * replacement texts a code (read from it here, as the phone's SMS would carry it), refuses a wrong
 * code and binds the number with the one it sent; the account page then shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneBindServerTest {
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init();
        SignInHost.signInWithQq();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void phoneIsBoundWithTheCodeTheServerSent() throws Exception {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyAlbumSettingActivity.start(album, "privacy_album_activity");
        PrivacyAlbumSettingActivity settings = Robolectric.buildActivity(PrivacyAlbumSettingActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.rl_phone_num_change).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        PhoneNumberActivity screen = Robolectric.buildActivity(PhoneNumberActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(PHONE);
        screen.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue("the server texts a code", waitFor(() -> server.smsCode(PHONE) != null));
        String code = server.smsCode(PHONE);
        SignInHost.picture(screen, "phone-bind");
        String wrong = code.equals("000000") ? "111111" : "000000";

        EditText codeInput = screen.findViewById(R.id.et_verification);
        codeInput.setText(wrong);
        screen.findViewById(R.id.tv_bottom).performClick();
        assertTrue("a wrong code is refused", waitFor(() -> ShadowToast.showedToast("Binding failed: Wrong code")));
        assertFalse(MobilePhoneHelper.isPhoneBound());

        codeInput.setText(code);
        screen.findViewById(R.id.tv_bottom).performClick();
        assertTrue("the texted code binds", waitFor(() -> ShadowToast.showedToast("Bind ok")));
        assertEquals(PHONE, AccountInfoManager.getInstance().getBackupName());
        assertTrue(screen.isFinishing());

        // The account page's secure phone row shows the bound number as the secure phone page does.
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("138****5678", ((TextView) page.findViewById(R.id.secure_phone).findViewById(R.id.tv_sle_extra)).getText().toString());
    }
}
