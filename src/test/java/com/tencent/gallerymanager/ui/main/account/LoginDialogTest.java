package com.tencent.gallerymanager.ui.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.EventMessage;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The small sign-in dialog a LoginPrompt opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage m) {
        events.add(m.getType());
    }

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Opened as LoginPrompt opens it: shows the message, refuses to sign in before consent, back cancels. */
    @Test
    public void showsTheMessageAndRefusesLoginWithoutConsent() {
        LoginPrompt.fromActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get())
                .setTitle("open vip").show(null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginDialog d = Robolectric.buildActivity(LoginDialog.class, intent).setup().get();
        assertEquals("open vip", ((TextView) d.findViewById(R.id.dialog_login_select_msg)).getText().toString());
        assertEquals(d.getString(R.string.login_account_tips1),
                ((TextView) d.findViewById(R.id.account_tips_wording)).getText().toString());
        // Exactly one of the QQ / WeChat buttons is offered.
        assertTrue(d.findViewById(R.id.qq_login_btn_text).getVisibility()
                != d.findViewById(R.id.wx_login_btn_text).getVisibility());

        View btn = d.findViewById(R.id.qq_login_btn_text).getVisibility() == View.VISIBLE
                ? d.findViewById(R.id.qq_login_btn_text) : d.findViewById(R.id.wx_login_btn_text);
        btn.performClick();
        assertEquals(d.getString(R.string.login_toast_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_login_agree_tips).getVisibility());
        assertTrue(!events.contains(506)); // no login started

        d.findViewById(R.id.login_user_check).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.img_login_agree_tips).getVisibility());

        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains(501));
        assertTrue(d.isFinishing());
    }
}
