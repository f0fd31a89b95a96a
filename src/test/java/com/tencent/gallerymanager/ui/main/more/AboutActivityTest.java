package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.LoginSelectActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The About page the settings' version row opens, for a signed-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    /** Agreement and privacy rows open their titled pages; closing the account first asks to sign in. */
    @Test
    public void opensTheAgreementsAndAsksToSignInBeforeClosingTheAccount() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();

        a.findViewById(R.id.about_btn_text).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(SecureWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(a.getString(R.string.about_string_customer_protocol), agreement.getStringExtra("extra_webview_title_text"));

        a.findViewById(R.id.privacy_btn_text).performClick();
        assertEquals(a.getString(R.string.privacy_politics),
                shadowOf(a).getNextStartedActivity().getStringExtra("extra_webview_title_text"));

        a.findViewById(R.id.tv_about_destroy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSelectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity()); // no account-closing page yet
    }
}
