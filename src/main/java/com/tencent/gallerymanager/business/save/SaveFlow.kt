package com.tencent.gallerymanager.business.save

import com.tencent.gallerymanager.coupon.CouponManager

/**
 * The save of a VIP template that waits on the VIP offer. Declining or dismissing the offer ends
 * it the way the moment editor ends the same offer: the coupon push is armed again, so a later
 * visit can offer a coupon instead.
 */
object SaveFlow {
    fun cancel() {
        CouponManager.resetPushFlag()
    }
}
