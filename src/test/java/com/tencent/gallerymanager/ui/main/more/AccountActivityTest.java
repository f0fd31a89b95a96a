package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.EventMessage;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account page opened from the more tab, for a signed-out, unpaid user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private static String extra(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.tv_sle_extra)).getText().toString();
    }

    /** Unpaid: pay-now prompt, no VIP badge or video row; the member row asks to sign in instead of opening the pay log. */
    @Test
    public void unpaidUserSeesPayNowAndTheMemberRowAsksToSignIn() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.startAccountActivity(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.pay_now), extra(a, R.id.btn_member));
        assertEquals(View.GONE, a.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_tx_video).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_king_card).getVisibility());
        assertEquals(a.getString(R.string.choose_home_city_set_now), extra(a, R.id.home_city));

        a.findViewById(R.id.btn_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity()); // and no pay log for the unpaid
        assertEquals(Html.fromHtml(a.getString(R.string.dialog_login_msg_open_payment)).toString(),
                login.getCharSequenceExtra("EXTRA_MSG").toString());

        EventBus.getDefault().post(new EventMessage(201)); // sign-out closes any open account page
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
