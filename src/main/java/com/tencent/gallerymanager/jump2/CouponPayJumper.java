/*
 * Starts a payment through the PaymentManager singleton with the tag "coupon_dialog", passing the
 * "coupon" parameter as its info string, or an empty string when absent; jumpToMain is not called.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;

public class CouponPayJumper extends JumpHandler {
    @Override
    public void handle(Activity activity, JumpParams param) {
        String couponInfo = param.getString("coupon", "");
        PaymentManager.getInstance().startPayWithTag(activity, "coupon_dialog", couponInfo);

    }

    @Override
    public String getName() {
        return "CouponPayJumper";
    }
}
