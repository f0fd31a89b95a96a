package com.tencent.gallerymanager.privacygesture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.biometric.FingerprintCrypto;
import com.tencent.gallerymanager.biometric.FingerprintHelper;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GesturePasswordActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /**
     * Drags through the given cells (row*3+column) of the pattern view as laid out on the screen:
     * the grid is the square of a third of the view's shorter side per cell, centred in it.
     */
    private static void draw(View pattern, int... cells) {
        float size = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        float left = (pattern.getWidth() - size * 3) / 2, top = (pattern.getHeight() - size * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + size * (cells[i] % 3 + 0.5f), y = top + size * (cells[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** On the screen as laid out, a new gesture is asked for twice and a different second draw is refused. */
    @Test
    public void setPasswordAsksAgainAndRejectsAMismatch() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GesturePasswordActivity.newSetupBuilder(caller, 26).setupSetPassword(null, "", "").start();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
        GesturePasswordActivity screen = Robolectric.buildActivity(GesturePasswordActivity.class, intent).setup().get();

        TextView sub = screen.findViewById(R.id.tv_gesture_wording_sub);
        assertEquals("Set a privacy password", ((TextView) screen.findViewById(R.id.main_title_tv)).getText().toString());
        assertEquals("Draw a new gesture", sub.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.main_title_more).getVisibility());

        View pattern = screen.findViewById(R.id.lpv_lock_pattern_view);
        assertTrue(pattern.getWidth() > 0 && pattern.getHeight() > 0);
        draw(pattern, 0, 1, 2, 5);
        assertEquals("Draw the new gesture again", sub.getText().toString());
        draw(pattern, 0, 3, 6, 7);
        assertEquals("The two gestures differ, draw again", sub.getText().toString());
    }

    /** The stop-protect screen turned (recreated) still hands the right gesture to its caller's listener. */
    @Test
    public void stopProtectAfterRecreateStillCallsTheListener() {
        AccountInfoManager.getInstance().setAccessKey(GesturePasswordHelper.encodePattern(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2),
                LockPatternView.Cell.of(1, 2))));
        final boolean[] verified = {false};
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GesturePasswordActivity.newSetupBuilder(caller, 53).asStopProtect(new GesturePasswordActivity.VerifyListener() {
            @Override
            public void onVerified(FragmentActivity hostActivity, List<LockPatternView.Cell> pattern) {
                verified[0] = true;
            }
        }).start();
        ActivityController<GesturePasswordActivity> controller = Robolectric.buildActivity(GesturePasswordActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        controller.recreate();

        draw(controller.get().findViewById(R.id.lpv_lock_pattern_view), 0, 1, 2, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verified[0]);
    }

    /** The fingerprint read the screen starts below Android P is bound to the helper's key-store cipher. */
    @Test
    public void fingerprintReadUsesTheHelpersCryptoObject() throws Exception {
        final FingerprintManager.CryptoObject crypto =
                new FingerprintManager.CryptoObject(Cipher.getInstance("AES/CBC/PKCS5Padding"));
        FingerprintHelper helper = new FingerprintHelper(RuntimeEnvironment.getApplication());
        Field cryptoHelper = FingerprintHelper.class.getDeclaredField("cryptoHelper");
        cryptoHelper.setAccessible(true);
        cryptoHelper.set(helper, new FingerprintCrypto(null) { // the host has no key store to build one
            @Override
            public FingerprintManager.CryptoObject getCryptoObject() {
                return crypto;
            }
        });
        helper.startAuthentication();

        Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCryptoObject");
        pending.setAccessible(true);
        assertSame(crypto, pending.get(null));
    }
}
