package com.tencent.gallerymanager.privacygesture.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.draw;
import static com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyAlbumActivity;
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper;
import com.tencent.gallerymanager.ui.main.privacy.PrivacySpaceTest;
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
 * "Forgot password" on the privacy space's gesture check: only the verification offers show, and a
 * new gesture can be drawn only after the code texted to the secure phone is typed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotGestureTest {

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
    public void forgotPathSetsANewGestureOnlyAfterThePhoneCode() throws Exception {
        PersonalStorageActivity storage = Robolectric.buildActivity(PersonalStorageActivity.class).setup().get();
        PrivacyGestureStartHelper.INSTANCE.checkLock(storage);
        GesturePasswordActivity set = next(GesturePasswordActivity.class);
        draw(set.findViewById(R.id.lpv_lock_pattern_view), 0, 1, 2, 4, 6);
        draw(set.findViewById(R.id.lpv_lock_pattern_view), 0, 1, 2, 4, 6);
        PrivacySpaceTest.bindPhone(next(PhoneNumberActivity.class));
        next(PrivacyAlbumActivity.class);
        shadowOf(SignInHost.app).clearNextStartedActivities();
        String old = GesturePasswordHelper.getPasswordMd5();

        PrivacyGestureStartHelper.INSTANCE.checkLock(storage);
        GesturePasswordActivity check = next(GesturePasswordActivity.class);
        SignInHost.picture(check, "gesture-check");
        check.findViewById(R.id.main_title_more).performClick();
        PrivacyAlbumSettingActivity forgot = next(PrivacyAlbumSettingActivity.class);
        SignInHost.picture(forgot, "gesture-forgot");
        assertEquals(View.GONE, forgot.findViewById(R.id.rl_change_gesture).getVisibility());
        assertEquals(View.GONE, forgot.findViewById(R.id.rl_password_pt).getVisibility());
        assertEquals(View.GONE, forgot.findViewById(R.id.btn_verfiy_pass_ans).getVisibility());

        String bindCode = server.smsCode("13812345678");
        forgot.findViewById(R.id.rl_phone_num_verfiy).performClick();
        PhoneNumberActivity phone = next(PhoneNumberActivity.class);
        assertTrue("a code is texted to the secure phone", waitFor(() -> !bindCode.equals(server.smsCode("13812345678"))));
        String code = server.smsCode("13812345678");
        EditText codeInput = phone.findViewById(R.id.et_verification);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.tv_bottom).performClick();
        assertTrue("a wrong code is refused", waitFor(() -> ShadowToast.showedToast("Verification failed: Wrong code")));
        assertNull(shadowOf(SignInHost.app).peekNextStartedActivity());

        codeInput.setText(code);
        SignInHost.picture(phone, "gesture-forgot-phone");
        phone.findViewById(R.id.tv_bottom).performClick();
        GesturePasswordActivity reset = next(GesturePasswordActivity.class);
        SignInHost.picture(reset, "gesture-reset");
        draw(reset.findViewById(R.id.lpv_lock_pattern_view), 2, 4, 6, 7, 8);
        draw(reset.findViewById(R.id.lpv_lock_pattern_view), 2, 4, 6, 7, 8);
        next(PrivacyAlbumActivity.class);
        assertTrue(!old.equals(GesturePasswordHelper.getPasswordMd5()));
    }
}
