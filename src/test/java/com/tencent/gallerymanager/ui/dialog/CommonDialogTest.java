package com.tencent.gallerymanager.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {

    private static void pressBack() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(down);
        dialog.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** One Back press closes the dialog and tells its cancel listener once. */
    @Test
    public void backCancelsOnce() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};
        CommonDialog.show(activity, "Upload paused", "", "Later", "Pay now", 0, null, null, d -> cancels[0]++, true);
        pressBack();
        assertEquals(1, cancels[0]);

        CommonDialog.show(activity, "Upload paused", "", "Later", "Pay now", 0, null, null, d -> cancels[0]++);
        pressBack();
        assertEquals(2, cancels[0]);
    }
}
