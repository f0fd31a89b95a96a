package com.tencent.gallerymanager.ai.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

import common.foundation.platform.app.base.context.AppContextHolder;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The AI portrait purchase dialog, shown over its screen as AiHumanManageActivity shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayTypeDialogTest {

    private BaseFragmentActivity activity;
    private final boolean[] paidCallback = {false};
    private PayTypeDialog dialog;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        dialog = new PayTypeDialog(activity, () -> {
            paidCallback[0] = true;
            return Unit.INSTANCE;
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSinglePurchaseAndTheVipCardToANonVip() {
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_confirm_select).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lv_pay_month).getVisibility());
        TabLayout tabs = dialog.findViewById(R.id.benefit_page_tab_layout);
        assertEquals(11, tabs.getTabCount());

        // The month card switches to the VIP offer.
        dialog.findViewById(R.id.lv_pay_month).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_confirm_select).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lv_vip_right).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_confirm_open).getVisibility());
    }

    @Test
    public void buyingASingleCreationStaysUnpaidSoTheCreationDoesNotGoOn() {
        dialog.findViewById(R.id.tv_confirm_select).performClick();
        // The purchase is read back from the server on a network thread; wait for a read to end.
        final boolean[] readBack = {false};
        HumanPayManager.getInstance().refresh(activity, () -> readBack[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!readBack[0] && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(readBack[0]);

        assertFalse(HumanPayManager.getInstance().isPaid());
        assertFalse(paidCallback[0]);
        assertTrue(dialog.isShowing());
    }
}
