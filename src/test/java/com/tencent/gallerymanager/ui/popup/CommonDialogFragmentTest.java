package com.tencent.gallerymanager.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The dialog-fragment base's rules, through the coupon popup built on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogFragmentTest {

    @Test
    public void argumentsFillTheBaseFieldsAndOutsideTouchesDoNotCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final int[] dismissed = {0};
        CouponDialogFragment dialog = CouponDialogFragment.newInstanceWithTips(activity, "Coupon", "5 off",
                "For cloud space", "Valid 7 days", null, "Take it", "No thanks", null, null, null);
        dialog.dismissListener = d -> dismissed[0]++;
        ShadowLooper.idleMainLooper();
        assertEquals("Take it", dialog.positiveText);
        assertFalse(dialog.outsideCancelable);
        assertEquals("Take it", ((TextView) dialog.getView().findViewById(R.id.btn_positive)).getText().toString());

        // Negative with no listener still closes, and the caller's dismiss listener runs after.
        dialog.getView().findViewById(R.id.btn_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, dismissed[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CouponDialogFragment.class.getSimpleName()));
    }

    @Test
    public void nothingIsShownOnAFinishingScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.finish();
        CouponDialogFragment.newInstanceWithTips(activity, "Coupon", "5 off", null, null, null, "Take it",
                "No thanks", null, null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
