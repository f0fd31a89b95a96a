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
import com.tencent.gallerymanager.ui.main.more.AccountActivity;
import com.tencent.gallerymanager.ui.main.more.PaymentLogActivity;
import com.tencent.gallerymanager.ui.main.more.event.HistoryChangedEvent;
import com.tencent.gallerymanager.ui.main.more.manager.VipBuyHistoryManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * After a QQ sign-in the app keeps the server's pay channel (7524); the account page's member row takes
 * that channel to the pay page, opened with a session key from the server replacement (7528); a redeem
 * code the server never issued is refused with the app's "invalid code" (7652, 103), and the account
 * stays non-VIP. No order is ever paid, so the pay log lists no purchase (7736).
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
        // pay_config.json's pay_flag 4: the member row pays in the app (1 would open the QQ member page).
        assertTrue(waitFor(() -> AccountInfoManager.getInstance().getLoginPlatform() == 4));
        HistoryListener history = new HistoryListener();
        EventBus.getDefault().register(history);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.btn_member).performClick();
        assertTrue(waitFor(() -> shadowOf(account).peekNextStartedActivity() != null));
        Intent page = shadowOf(account).getNextStartedActivity();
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

        // The account page asked for the purchase history (7736); the empty answer leaves the pay log on its hint.
        assertTrue(waitFor(history.answered::get));
        EventBus.getDefault().unregister(history);
        PaymentLogActivity log = Robolectric.buildActivity(PaymentLogActivity.class).setup().get();
        assertTrue(VipBuyHistoryManager.getInstance().getHistory().isEmpty());
        List<String> shown = new ArrayList<>();
        collect(log.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains(log.getString(R.string.pay_log_empty)));
        SignInHost.picture(log, "pay-log-empty");
    }

    public static class HistoryListener {
        final AtomicBoolean answered = new AtomicBoolean();

        @Subscribe
        public void onEvent(HistoryChangedEvent e) {
            answered.set(true);
        }
    }
}
