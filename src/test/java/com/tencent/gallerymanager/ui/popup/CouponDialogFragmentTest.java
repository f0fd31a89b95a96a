package com.tencent.gallerymanager.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponDialogFragmentTest {

    @Test
    public void showsTheOfferAndRunsThePositiveButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] accepted = {false};
        // as RequestCouponTask shows it
        CouponDialogFragment dialog = CouponDialogFragment.newInstanceWithTips(activity, "Coupon", "5 off",
                "For cloud space", "Valid 7 days", null, "Take it", "No thanks",
                v -> accepted[0] = true, null, null);
        ShadowLooper.idleMainLooper();

        View view = dialog.getView();
        assertEquals("Coupon", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5 off", ((TextView) view.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("Valid 7 days", ((TextView) view.findViewById(R.id.tv_tips3)).getText().toString());
        assertEquals("No thanks", ((TextView) view.findViewById(R.id.btn_negative)).getText().toString());

        view.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(accepted[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CouponDialogFragment.class.getSimpleName()));
    }
}
