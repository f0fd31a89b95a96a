/*
 * Calls jumpToMain and then hands the activity to startCouponFlow on the CouponLoginManager
 * singleton; the jump parameters are used only by jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.coupon.CouponLoginManager;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class CoupleJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        jumpToMain(activity, param);
        CouponLoginManager.getInstance().startCouponFlow(activity);
    }

    @Override
    public String getName() {
        return "CoupleJumper";
    }
}
