/*
 * Network callback of the storage trial request. A reply, cast to GetStorageTestResp, is passed to
 * the UI thread as a VipResultRunnable while the activity is alive; a missing reply shows the
 * failure dialog.
 */
package com.tencent.gallerymanager.coupon;

import BELNONOR.GetStorageTestResp;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;

class VipNetCallback implements ResponseCallback {
    final VipLoginCallback owner;

    VipNetCallback(final VipLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish(int cmd, int seq, int command, int ret, JceStruct resp) {
        if (resp != null) {
            final GetStorageTestResp getStorageTestResp = (GetStorageTestResp) resp;
            // A reply for an activity that is no longer alive is dropped with no dialog.
            if (!owner.activity.isActivityAlive()) {
                return;
            }
            owner.activity.runOnUiThread(new VipResultRunnable(this, getStorageTestResp));
        } else {
            // retcode 1 is not one of the mapped codes, so the generic network tip shows.
            CouponManager.showReceiveFailDialog(owner.activity, 1);
        }
    }
}
