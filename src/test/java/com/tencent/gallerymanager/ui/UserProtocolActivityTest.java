package com.tencent.gallerymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.tencent.gallerymanager.R;

import com.tencent.gallerymanager.ActivityStack;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The standalone protocol screen: its dialog decides, agreeing closes it with no result, refusing with 10000. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserProtocolActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init(); // as the app does at start
    }

    @Test
    public void agreeingClosesTheScreenWithoutARefusal() {
        UserProtocolActivity activity = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.text_view_user_pro).isShown());

        dialog.findViewById(R.id.dialog_button_button1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void refusingOrBackEndsWithResult10000() {
        UserProtocolActivity refused = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_button2).performClick();
        assertTrue(refused.isFinishing());
        assertEquals(10000, org.robolectric.Shadows.shadowOf(refused).getResultCode());

        UserProtocolActivity back = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        back.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(back.isFinishing());
        assertEquals(10000, org.robolectric.Shadows.shadowOf(back).getResultCode());
    }
}
