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

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The privacy space entered after a QQ sign-in, with no gesture password yet: the user sets one
 * (drawn twice), binds the secure phone the set-up asks for, and the privacy album opens.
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
        picture(album, "privacy-album");
        assertTrue(set.isFinishing());
        assertEquals(GesturePasswordHelper.encodePattern(((com.tencent.gallerymanager.privacygesture.ui.LockPatternView) pattern)
                .getPattern()), GesturePasswordHelper.getPasswordMd5());
    }
}
