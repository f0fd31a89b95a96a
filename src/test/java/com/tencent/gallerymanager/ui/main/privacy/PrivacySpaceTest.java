package com.tencent.gallerymanager.ui.main.privacy;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.picture;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.server;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;

import java.util.ArrayList;
import java.util.Collections;

import MMGR.SaveSecurityProblemReq;
import MMGR.SaveSecurityProblemResp;
import MMGR.SecurityProblem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The privacy space entered after a QQ sign-in, with no gesture password yet: the user sets one
 * (drawn twice), binds the secure phone the set-up asks for, and the privacy album opens; its tip
 * sets a security question, whose answer later lets a forgotten gesture be set anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacySpaceTest {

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

    /** Drags through the given cells (row*3+column) of the pattern view's centred square grid. */
    public static void draw(View pattern, int... cells) {
        long t = SystemClock.uptimeMillis();
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        float left = (pattern.getWidth() - cell * 3) / 2, top = (pattern.getHeight() - cell * 3) / 2;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = left + cell * (cells[i] % 3 + 0.5f);
            y = top + cell * (cells[i] / 3 + 0.5f);
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next screen started, set up as the host starts it. */
    public static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        waitFor(() -> shadowOf(SignInHost.app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(SignInHost.app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types a number, asks the server for a code, types the code it texted and binds. */
    public static void bindPhone(PhoneNumberActivity phone) throws Exception {
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("13812345678");
        phone.findViewById(R.id.tv_get_verify_code).performClick();
        waitFor(() -> server.smsCode("13812345678") != null);
        ((EditText) phone.findViewById(R.id.et_verification)).setText(server.smsCode("13812345678"));
        picture(phone, "privacy-phone");
        phone.findViewById(R.id.tv_bottom).performClick();
    }

    @Test
    public void firstEntrySetsTheGestureThenOpensTheAlbum() throws Exception {
        PersonalStorageActivity storage = Robolectric.buildActivity(PersonalStorageActivity.class).setup().get();
        PrivacyGestureStartHelper.INSTANCE.checkLock(storage);
        GesturePasswordActivity set = next(GesturePasswordActivity.class);
        picture(set, "privacy-gesture-set");
        View pattern = set.findViewById(R.id.lpv_lock_pattern_view);
        assertTrue(pattern.getHeight() > 0);
        draw(pattern, 0, 1, 2, 4, 6);
        draw(pattern, 0, 1, 2, 4, 6);
        bindPhone(next(PhoneNumberActivity.class));

        PrivacyAlbumActivity album = next(PrivacyAlbumActivity.class);
        assertTrue("the empty album offers to add photos", waitFor(() -> album.findViewById(R.id.btn_privacy_add).isShown()));
        assertTrue(set.isFinishing());
        assertEquals(GesturePasswordHelper.encodePattern(((com.tencent.gallerymanager.privacygesture.ui.LockPatternView) pattern)
                .getPattern()), GesturePasswordHelper.getPasswordMd5());

        // The server holds no security question of the account (7603): the album's tip offers to set one.
        View tips = album.findViewById(R.id.privacy_album_tips);
        assertTrue(waitFor(() -> tips.isShown() && SignInHost.withText(tips, album.getString(R.string.set_password_protection)) != null));
        picture(album, "privacy-album");
        tips.findViewById(R.id.new_tips_loading_main_tv).performClick();
        PrivacyAlbumSettingActivity add = next(PrivacyAlbumSettingActivity.class);
        waitFor(() -> ((Spinner) add.findViewById(R.id.sp_question)).getSelectedView() != null);
        ((EditText) add.findViewById(R.id.et_password_answ_one)).setText("Wang Wu");
        picture(add, "privacy-question-add");
        add.findViewById(R.id.btn_verfiy_pass_ans).performClick(); // saved on the server (7602)
        assertTrue("saved, the settings list is back", waitFor(() -> add.findViewById(R.id.rl_change_gesture).isShown()));

        // Gesture forgotten: the saved question is asked (7603) and only its answer (7604) lets a new gesture be set.
        shadowOf(SignInHost.app).clearNextStartedActivities();
        PrivacyGestureStartHelper.INSTANCE.checkLock(storage);
        next(GesturePasswordActivity.class).findViewById(R.id.main_title_more).performClick();
        PrivacyAlbumSettingActivity forgot = next(PrivacyAlbumSettingActivity.class);
        TextView asked = forgot.findViewById(R.id.tv_set_password_question);
        assertTrue(waitFor(() -> asked.getText().length() > 0));
        forgot.findViewById(R.id.rl_password_pt_verfiy).performClick();
        EditText answer = forgot.findViewById(R.id.et_password_answ_one);
        answer.setText("Li Si");
        forgot.findViewById(R.id.btn_verfiy_pass_ans).performClick();
        assertTrue("a wrong answer is refused and cleared", waitFor(() -> answer.getText().length() == 0));
        assertEquals(null, shadowOf(SignInHost.app).peekNextStartedActivity());
        answer.setText("Wang Wu");
        picture(forgot, "privacy-question-verify");
        forgot.findViewById(R.id.btn_verfiy_pass_ans).performClick();
        next(GesturePasswordActivity.class);
    }

    /** The account's question was saved in another wording (an older version, another language): verifying it opens the answer form. */
    @Test
    public void questionInAnotherWordingOpensTheVerifyForm() throws Exception {
        Thread save = new Thread(() -> SharkSender.sendData(7602, new SaveSecurityProblemReq(DeviceInfoUtil.getGuid(),
                new ArrayList<>(Collections.singletonList(new SecurityProblem("你父亲的名字是？", "Wang Wu")))), new SaveSecurityProblemResp()));
        save.start();
        assertTrue(waitFor(() -> !save.isAlive()));

        Intent intent = new Intent(SignInHost.app, PrivacyAlbumSettingActivity.class).putExtra("path", "gesture_password_activity");
        PrivacyAlbumSettingActivity forgot = Robolectric.buildActivity(PrivacyAlbumSettingActivity.class, intent).setup().get();
        TextView asked = forgot.findViewById(R.id.tv_set_password_question);
        assertTrue(waitFor(() -> asked.getText().length() > 0));
        forgot.findViewById(R.id.rl_password_pt_verfiy).performClick();
        assertTrue(waitFor(() -> forgot.findViewById(R.id.et_password_answ_one).isShown()));
        assertEquals(forgot.getString(R.string.privacy_verify_password_protection),
                ((TextView) forgot.findViewById(R.id.main_title_tv)).getText().toString());
    }
}
