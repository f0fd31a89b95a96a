/*
 * Shows one upgrade coupon as a banner and lets the user claim it. bind fills the price, name and
 * spend-threshold line from a ShowCoupon, then attaches a click listener that holds the coupon,
 * presenter and callback. A tap queues a background task that picks a product channel from the
 * presenter's privilege count and calls CouponApi.useCoupon, while a stat is reported at once.
 * Every constructor runs initViews, so the views exist before bind writes into them.
 */
package com.tencent.ep.vipui.api.upgrade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.privilege.manager.PrivilegePresenter;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;

import vip.coupon.CouponApi;
import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;

import vip.pay.TypefaceLoader;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CouponBanner extends FrameLayout {

    private TextView priceView;
    private TextView titleView;
    private TextView subtitleView;
    private Button obtainButton;

    public CouponBanner(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflates the layout with the context returned by VipManager.resolveContext rather than the
     * caller's own, then keeps the three text views and the button for bind.
     */
    private void initViews(Context context) {
        VipManager vipManager = VipManager.getInstance();
        context = vipManager.resolveContext(context);
        View view = LayoutInflater.from(context).inflate(LayoutIds.epvip_layout_coupon_banner, null);
        addView(view);

        priceView = view.findViewById(ViewIds.price);
        titleView = view.findViewById(ViewIds.title1);
        subtitleView = view.findViewById(ViewIds.title2);

        obtainButton = view.findViewById(ViewIds.get_btn);
    }


    /**
     * Until this runs, the button has no click listener. Calling it again rewrites the texts and
     * swaps the listener, so the coupon from the latest call is the one claimed.
     */
    public void bind(ShowCoupon upgradeCoupon, final CouponResultCallback callback, final PrivilegePresenter presenter){
        // The pattern has no grouping and only optional digits, so trailing zeros are dropped: an
        // amount of 20 prints as "20" and 9.5 as "9.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        String priceText = decimalFormat.format(upgradeCoupon.amount);
        priceView.setText(String.valueOf(priceText));
        priceView.setTypeface(TypefaceLoader.getTypeface());

        titleView.setText(upgradeCoupon.couponName);

        String discountText = decimalFormat.format(upgradeCoupon.discountOn);
        // Builds the spend-threshold line from both formatted numbers; for example, discountOn 100
        // and amount 20 give "满100减20".
        subtitleView.setText("满" + discountText + "减" + priceText);


        obtainButton.setOnClickListener(new PriceClickListener(this, presenter, upgradeCoupon, callback));
    }

    public CouponBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CouponBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    class PriceClickListener implements View.OnClickListener {
        final PrivilegePresenter presenter;
        final ShowCoupon coupon;
        final  CouponResultCallback callback;
        PriceClickListener(CouponBanner outerInstance, PrivilegePresenter presenter, ShowCoupon upgradeCoupon, CouponResultCallback thecallback){
             this.presenter = presenter;
             this.coupon = upgradeCoupon;
             this.callback = thecallback;
        }


        @Override
        public void onClick(View v) {
            // The claim goes to the urgent worker queue instead of running in the click handler.
            // The stat below is reported straight away, whether or not the claim later succeeds.
            ThreadManager threadManager = ServiceManager.getService(ThreadManager.class);
            threadManager.addUrgentTask(new ObtainCouponTask(), "obtain_upgrade");
            ArrayList<String> params = new ArrayList<String>();
            params.add(presenter.getTitle());
            params.add(coupon.groupId);
            StatHelper.reportParams(276356, params);
        }

        class ObtainCouponTask implements Runnable {
            @Override
            public void run() {
                // The product type passed along depends on the presenter's type
                int productTYpe = VipManager.getInstance().appInfo.getDefaultChannel();
                // The privilege count is read when the task runs, not when the user tapped. Any
                // count other than 2 or 3 keeps the default channel.
                if (presenter.getPrivilegeCount() == 2) {
                    productTYpe = VipManager.getInstance().appInfo.getChannelForType2();
                } else if (presenter.getPrivilegeCount() == 3) {
                    productTYpe = VipManager.getInstance().appInfo.getChannelForType3();
                }
                // sceneId is sent as its decimal string form, and the caller's callback is handed
                // on as is.
                CouponApi.useCoupon(String.valueOf(coupon.sceneId), productTYpe, callback);

            }
        }

    }
}
