package com.tencent.gallerymanager.ui.main.more.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.LoginSelectActivity;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Signing in from the Me tab's account card, as a user without a secure phone does. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardSignInTest {
    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init(); // as the app does at start
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    /**
     * The sign-in's follow-up is the coupon offer of a sign-in (the server lists none), not the notice
     * that follows a paid offer: no "Payment done" dialog, and the coupon queue moves on.
     */
    @Test
    public void signInTellsOfNoPayment() throws Exception {
        BaseFragmentActivity me = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        View card = LayoutInflater.from(me).inflate(R.layout.fragment_new_more, null);
        new AccountCardHolder(me, card);
        card.findViewById(R.id.item_tv_name).performClick();
        Intent login = shadowOf(SignInHost.app).getNextStartedActivity();
        ActivityController<LoginSelectActivity> screen = Robolectric.buildActivity(LoginSelectActivity.class, login).setup();
        screen.get().findViewById(R.id.login_user_check).performClick();
        screen.get().findViewById(R.id.qq_login_btn_text).performClick();
        assertTrue(SignInHost.waitFor(screen.get()::isFinishing));
        screen.pause().stop().destroy(); // as a device does with a finished screen: the sign-in's callback runs
        shadowOf(Looper.getMainLooper()).idle();

        AtomicBoolean movedOn = new AtomicBoolean();
        CouponManager.getInstance().enqueue(new CouponManager.CouponTask<Void>() {
            @Override
            public void onPostExecute(Void nothing) {
                movedOn.set(true);
                CouponManager.getInstance().finishCurrent();
            }
        });
        SignInHost.waitFor(movedOn::get);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            SignInHost.collect(dialog.getWindow().getDecorView(), texts);
        }
        assertFalse(texts.toString(), texts.contains(me.getString(R.string.pay_succ_and_open_safe_protect)));
        assertTrue(movedOn.get());
    }
}
