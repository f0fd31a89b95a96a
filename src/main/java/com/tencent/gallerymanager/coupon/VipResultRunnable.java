/*
 * Shows the outcome of the storage trial on the UI thread. retcode 0 opens the success dialog,
 * whose button and dismiss handlers do nothing and so leave the coupon queue untouched. Any other
 * retcode goes to CouponManager.showReceiveFailDialog; for example, 5000 shows the already-claimed
 * tip.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.GetStorageTestResp;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.popup.CouponDialogFragment;

class VipResultRunnable implements Runnable {
    final VipNetCallback owner;
    final GetStorageTestResp resp;

    VipResultRunnable(final VipNetCallback owner, final GetStorageTestResp resp) {
        this.owner = owner;
        this.resp = resp;
    }

    @Override
    public void run() {
        int retcode = resp.retcode;
        if (retcode == 0) {
            ReportFacade.addItem(84067);
            CouponDialogFragment.newInstance(owner.owner.activity, R.mipmap.img_dialog_get_vip_success_bg,
                    "好的", "", v -> {
                    },
                    v -> {
                    },
                    dialog -> {
                    });
        } else {
            CouponManager.showReceiveFailDialog(owner.owner.activity, retcode);
        }
    }
}
