package com.tencent.gallerymanager.ui.main.payment.vip;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.PimVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * After a QQ sign-in the pay flow gets its session key from the server replacement (7528) and opens the
 * pay page with it; a redeem code the server never issued is refused with the app's "invalid code"
 * (7652, 103), and the account stays non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderAndRedeemTest {
    private RedeemCenterActivity redeem;

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        SignInHost.signInWithQq();
        redeem = Robolectric.buildActivity(RedeemCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SignInHost.tearDown();
    }

    @Test
    public void payPageOpensWithSessionKeyAndWrongCodeIsRefused() throws Exception {
        PaymentManager.getInstance().startPay(redeem, "space");
        assertTrue(waitFor(() -> shadowOf(redeem).peekNextStartedActivity() != null));
        Intent page = shadowOf(redeem).getNextStartedActivity();
        assertEquals(PimVipPayWebViewActivity.class.getName(), page.getComponent().getClassName());
        String key = AccountInfoManager.getInstance().getSessionKey();
        assertFalse(key == null || key.isEmpty());

        ((EditText) redeem.findViewById(R.id.redeem_edit_text)).setText("NOT-A-CODE");
        redeem.findViewById(R.id.redeem_btn).performClick();
        List<String> tip = new ArrayList<>();
        assertTrue(waitFor(() -> {
            Toast t = ShadowToast.getLatestToast();
            tip.clear();
            if (t != null && t.getView() != null) {
                collect(t.getView(), tip);
            }
            return tip.toString().contains("兑换失败");
        }));
        assertTrue(tip.toString(), tip.toString().contains("兑换码无效 103"));
        assertFalse(AccountInfoManager.getInstance().isVip());
        SignInHost.picture(redeem, "redeem-refused");
    }
}
