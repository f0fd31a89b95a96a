package com.tencent.gallerymanager.business.numberappeal.ui;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.SignInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The number appeal screen, opened from the secure-phone screen's "appeal" row after a QQ sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberAppealActivityTest {

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        ActivityStack.getInstance().init(); // as the app does at start
        SignInHost.signInWithQq();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void anAccountWithNoAppealGetsTheAppealForm() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NumberAppealActivity.start(caller); // as SecurePhoneActivity does
        Intent intent = shadowOf(caller).getNextStartedActivity();
        NumberAppealActivity activity = Robolectric.buildActivity(NumberAppealActivity.class, intent).setup().get();

        // The server holds no appeal of this account (7641), so the form to file one is put up.
        assertTrue(waitFor(() -> activity.findViewById(R.id.number_appeal_et_name) != null
                && activity.findViewById(R.id.number_appeal_et_name).isShown()));
        assertTrue(activity.findViewById(R.id.number_appeal_upload_btn).isShown());
        SignInHost.picture(activity, "number-appeal-form");
    }
}
