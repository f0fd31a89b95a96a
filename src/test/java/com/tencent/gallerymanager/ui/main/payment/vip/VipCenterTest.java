package com.tencent.gallerymanager.ui.main.payment.vip;

import static com.tencent.gallerymanager.ui.main.account.SignInHost.collect;
import static com.tencent.gallerymanager.ui.main.account.SignInHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportListener;
import com.tencent.gallerymanager.ui.main.account.SignInHost;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.product.ProductInfo;
import dralerex.EventStorage;
import vip.coupon.CouponBatchInfo;
import vip.coupon.CouponCardInfo;
import vip.coupon.CouponDiscount;
import vip.coupon.CouponInfo2;
import vip.coupon.CouponList;

/**
 * The VIP center after the app's start and a QQ sign-in, with the server replacement answering the VIP SDK's
 * requests from its data file: the packs it holds are listed, and a purchase goes to the billing
 * stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class VipCenterTest {
    private final List<Integer> reports = new CopyOnWriteArrayList<>();
    private VIPCenterActivity center;

    @Before
    public void setUp() throws Exception {
        SignInHost.setUp();
        DeviceInfo2.setAgreed(true);
        AppManager.getInstance().onCreate();
        SignInHost.signInWithQq();
        center = Robolectric.buildActivity(VIPCenterActivity.class,
                new Intent(SignInHost.app, VIPCenterActivity.class).putExtra("pay_source", "download")).setup().get();
    }

    @After
    public void tearDown() {
        ReportFacade.setDelegate(null);
        SignInHost.tearDown();
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(center.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * The SVIP tab (first by default) lists the members' pack (vip_data.json, key 9) and the SVIP products, each card
     * as tall as the box the code sizes, and the buy button shows its word on it, centred; the
     * screen is saved to target/screens.
     */
    @Test
    public void listsThePacksTheServerHolds() throws Exception {
        assertTrue(texts().toString(), waitFor(() -> texts().contains("2T空间")));
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("原图备份") && shown.contains("开通会员享受「极致下载」等2项权益服务"));
        assertTrue(shown.toString(), shown.contains("SVIP 连续包月") && shown.contains("SVIP 年卡"));
        View card = center.findViewById(R.id.wrapper);
        assertEquals(card.getHeight(), ((View) card.getParent()).getHeight());
        TextView buy = center.findViewById(R.id.product_open);
        View button = center.findViewById(R.id.product_open_layout);
        int[] word = new int[2];
        int[] pill = new int[2];
        buy.getLocationInWindow(word);
        button.getLocationInWindow(pill);
        assertTrue(buy.getTextSize() + "px " + buy.getWidth() + "x" + buy.getHeight() + " at " + word[0] + "," + word[1] + " on "
                + button.getWidth() + "x" + button.getHeight() + " at " + pill[0] + "," + pill[1], buy.getWidth() > 0
                && buy.getHeight() > 0 && buy.getHeight() <= button.getHeight()
                && Math.abs(2 * word[0] + buy.getWidth() - 2 * pill[0] - button.getWidth()) <= button.getWidth() / 10
                && Math.abs(2 * word[1] + buy.getHeight() - 2 * pill[1] - button.getHeight()) <= button.getHeight() / 5);
        SignInHost.picture(center, "vip-center");
    }

    /** Paying for the chosen product reaches the billing stand-in; its unpaid answer takes the screen's not-paid branch and grants nothing. */
    @Test
    public void purchaseEndsUnpaid() throws Exception {
        assertTrue(waitFor(() -> texts().contains("SVIP 连续包月")));
        ReportFacade.setDelegate(new ReportListener() {
            @Override public void onState(int state) { reports.add(state); }
            @Override public void onProgress(int progress, int total, String msg) { }
            @Override public void onCount(int count, int total) { }
            @Override public void onError(int errCode, String errMsg) { }
            @Override public void onFinish() { }
            @Override public void onReset() { }
        });
        ((CheckBox) center.findViewById(R.id.deal_checkbox)).setChecked(true);
        center.findViewById(R.id.product_open_layout).performClick();

        // 84723 / 84727: the SVIP / VIP page's "not paid" report (84722 / 84726 when paid).
        assertTrue("reports " + reports, waitFor(() -> reports.contains(84723) || reports.contains(84727)));
        assertFalse(reports.contains(84722) || reports.contains(84726));
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.tencent.gallerymanager.ui.dialog.VIPPayResultDialog);
        assertFalse(AccountInfoManager.getInstance().isVip());
        assertTrue(texts().contains("未开通"));
        // The detention check's report goes to the event reporter, whose service uploads it (2153) 10 s later.
        assertTrue(waitFor(() -> !EventStorage.queryEvents().isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitFor(() -> EventStorage.queryEvents().isEmpty()));
    }

    /** Batches of one card differ only by expiry: the earlier one comes first, equal ones keep their order. */
    @Test
    public void couponBatchesOfOneCardSortEarliestExpiryFirst() {
        CouponCardInfo card = new CouponCardInfo();
        card.allowOfferIds.add("offer");
        long[] ends = {200, 100, 100};
        String[] codes = {"late", "early1", "early2"};
        for (int i = 0; i < ends.length; i++) {
            CouponBatchInfo batch = new CouponBatchInfo();
            batch.codeId = codes[i];
            batch.endTime = ends[i];
            card.batchInfos.add(batch);
        }
        CouponInfo2 coupon = new CouponInfo2();
        coupon.amount = 5;
        coupon.leastPrice = 20;
        coupon.cardInfos = new ArrayList<>();
        coupon.cardInfos.add(card);
        CouponList list = new CouponList();
        list.coupons.add(coupon);
        ProductInfo product = new ProductInfo();
        product.price = 30;
        product.mOffer = "offer";
        List<String> order = new ArrayList<>();
        for (CouponDiscount discount : list.filterCoupons(product)) {
            order.add(discount.couponCode);
        }
        assertEquals("[early1, early2, late]", order.toString());
    }
}
