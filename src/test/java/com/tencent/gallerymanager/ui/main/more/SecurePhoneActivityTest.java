package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The secure-phone page the account page's phone row opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePhoneActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    private SecurePhoneActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SecurePhoneActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SecurePhoneActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Without a bound phone it offers to bind one, and the button opens the phone entry titled "set secure phone". */
    @Test
    public void unboundOffersBindingAndOpensThePhoneEntry() {
        AccountInfoManager.getInstance().setBackupName("");
        SecurePhoneActivity a = open();
        assertEquals(a.getString(R.string.bind_now), text(a, R.id.tv_button));
        assertFalse(a.findViewById(R.id.tv_button).isSelected());
        assertEquals(a.getString(R.string.set_phone_to_get_sms), text(a, R.id.tv_wording));
        assertEquals(a.getString(R.string.set_secure_phone), text(a, R.id.main_title_tv));

        a.findViewById(R.id.tv_button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.getString(R.string.set_secure_phone), next.getStringExtra("title"));
        assertFalse(next.getBooleanExtra("giveup", true));
    }

    /** With a bound phone it shows the masked number and offers to change it. */
    @Test
    public void boundShowsTheMaskedNumberAndOffersAChange() {
        AccountInfoManager.getInstance().setBackupName("13812345678");
        SecurePhoneActivity a = open();
        assertTrue(a.findViewById(R.id.tv_button).isSelected());
        assertEquals(a.getString(R.string.change_secure_phone), text(a, R.id.tv_button));
        assertTrue(text(a, R.id.tv_wording).contains("138****5678"));
        assertEquals(a.getString(R.string.enable_warning), text(a, R.id.tv_main));
    }
}
