package com.tencent.gallerymanager.privacygesture.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobilePhoneHelper;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Privacy settings -> change the secure phone: the code texted to the bound number is typed, then
 * a new number is entered, texted and bound, and the server holds the new one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneChangeTest {
    private static final String OLD = "13812345678", NEW = "13987654321";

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

    private PhoneNumberActivity openPhone() throws Exception {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyAlbumSettingActivity.start(album, "privacy_album_activity");
        PrivacyAlbumSettingActivity settings = next(PrivacyAlbumSettingActivity.class);
        settings.findViewById(R.id.rl_phone_num_change).performClick();
        return next(PhoneNumberActivity.class);
    }

    @Test
    public void aSecondPhoneNumberIsBound() throws Exception {
        PrivacySpaceTest.bindPhone(openPhone());
        assertTrue(waitFor(() -> OLD.equals(AccountInfoManager.getInstance().getBackupName())));
        shadowOf(SignInHost.app).clearNextStartedActivities();

        String bindCode = server.smsCode(OLD);
        PhoneNumberActivity change = openPhone();
        assertTrue("the bound number is texted first", waitFor(() -> !bindCode.equals(server.smsCode(OLD))));
        SignInHost.picture(change, "phone-change-old");
        EditText code = change.findViewById(R.id.et_verification);
        code.setText(server.smsCode(OLD));
        change.findViewById(R.id.tv_bottom).performClick();
        EditText number = change.findViewById(R.id.et_phone_number);
        assertTrue("then a new number can be typed", waitFor(() -> number.isShown() && number.isEnabled()));

        number.setText(NEW);
        change.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue(waitFor(() -> server.smsCode(NEW) != null));
        code.setText(server.smsCode(NEW));
        SignInHost.picture(change, "phone-change-new");
        change.findViewById(R.id.tv_bottom).performClick();
        assertTrue(waitFor(change::isFinishing));
        assertEquals(NEW, AccountInfoManager.getInstance().getBackupName());
        AtomicReference<Object> held = new AtomicReference<>();
        MobilePhoneHelper.queryBindStatus(result -> held.set(result.value));
        assertEquals(NEW, ((MobilePhoneHelper.MobileBindStatus) held.get()).phone);
    }
}
