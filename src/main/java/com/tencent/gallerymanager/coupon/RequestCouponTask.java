/*
 * Offer-tips variant of the scene 0 push dialog, used when the A_V_C_T pref is not 0.
 * doInBackground blocks its pool thread on a CountDownLatch for up to five seconds while the VIP
 * coupon SDK queries coupons and, through CouponQueryCallback and CouponAwardListener, uses the
 * first one. The awarded coupon, if any, is shown in a CouponDialogFragment whose every exit
 * clears the queue; no coupon advances it.
 */
package com.tencent.gallerymanager.coupon;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.ui.main.payment.vip.VipSdkConfig;
import com.tencent.gallerymanager.ui.popup.CouponDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vip.coupon.ShowCoupon;
import vip.coupon.CouponApi;

final class RequestCouponTask extends CouponManager.CouponTask<ShowCoupon> {
    final WeakReference<BaseFragmentActivity> activityRef;
    final int scene;

    RequestCouponTask(final WeakReference<BaseFragmentActivity> activityRef, final int scene) {
        this.activityRef = activityRef;
        this.scene = scene;
    }

    @Override
    public ShowCoupon doInBackground() {
        // Logged-out users get null, which advances the queue.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return null;
        }
        // Filled by CouponAwardListener from the SDK's callback; the latch starts at 1 and one
        // countDown releases the wait.
        final List<ShowCoupon> results = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        CouponApi.queryShowCoupons("89000001", VipSdkConfig.defaultScene, new CouponQueryCallback(this, results, latch));
        // await's result is not checked; if five seconds pass first, the task goes on with
        // whatever results holds at that moment.
        try {
            // 5秒超时
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // No awarded coupon, whether from an error, an empty list or a timeout, returns null.
        if (results.isEmpty()) {
            return null;
        }
        return results.get(0);
    }

    @Override
    public void onPostExecute(ShowCoupon resp) {
        if (resp != null) {
            // Suppresses the album lock guide later in the same startCouponFlow run.
            CouponManager.hasCoupon = true;
            final BaseFragmentActivity activity = activityRef.get();
            if (activity == null) {
                // A collected activity clears the queue rather than advancing.
                CouponManager.getInstance().clearQueue();
                return;
            }
            ReportFacade.addItem(81420);
            ReportFacade.addItem(81421);
            // The dialog's texts, image and button labels come straight from the SDK coupon
            // fields.
            final String doc1 = resp.doc1, doc2 = resp.doc2, doc3 = resp.doc3, doc4 = resp.doc4, pic = resp.pic1,
                doc5 = resp.leftBtnDoc, doc6 = resp.rightBtnDoc;
            CouponDialogFragment.newInstanceWithTips(activity, doc1, doc2, doc3, doc4, pic, doc5, doc6,
                view -> {
                    // Starts payment without a coupon code and clears the queue, so the later
                    // tasks do not run.
                    ReportFacade.addItem(81422);
                    PaymentManager.getInstance().startPay(activity, "coupon_dialog");
                    CouponManager.getInstance().clearQueue();
                },
                view -> {
                    // Reports the close with this task's scene and an empty action id, since the
                    // SDK coupon carries none.
                    ReportFacade.addParamValues(83463, ReportKeys.buildNamedEventKey(scene, ""));
                    CouponManager.getInstance().clearQueue();
                },
                dialogInterface -> {
                    ReportFacade.addParamValues(83463, ReportKeys.buildNamedEventKey(scene, ""));
                    CouponManager.getInstance().clearQueue();
                });
        } else {
            CouponManager.getInstance().finishCurrent();
        }
    }

    @Override
    public String getTag() {
        return "RequestCouponWithScene";
    }
}
