package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeskGuideActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened with a screenshot path: asks to enable the float window, "open now" forwards the path and closes. */
    @Test
    public void openNowForwardsPathToFloatWindowGuideAndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeskGuideActivity.startWithPath(caller, "/sdcard/shot.png");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(DeskGuideActivity.class.getName(), intent.getComponent().getClassName());

        DeskGuideActivity screen = Robolectric.buildActivity(DeskGuideActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.desk_float_guide_wording),
                ((TextView) dialog.findViewById(R.id.dialog_button_title)).getText().toString());

        dialog.findViewById(R.id.dialog_button_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FloatWindowGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/shot.png", next.getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }
}
