/*
 * Share button of the FetchCouponListTask prompt. It runs the share on a common pool thread
 * through ShareRunnable, keeping it off the main thread, and reports the click at once; the
 * prompt's coupon and task are kept here for that runnable.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.CouponResponseInfo;

import android.content.DialogInterface;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

final class ShareClickListener implements DialogInterface.OnClickListener {
    final FetchCouponListTask owner;
    final CouponResponseInfo info;

    ShareClickListener(final FetchCouponListTask owner, final CouponResponseInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ThreadPoolManager.getInstance().submitCommon(new ShareRunnable(this), "coupon_share_2");
        ReportFacade.addItem(81578);
    }
}
