/*
 * Runnable that shows a coupon on the held panel and relays every callback event to the stored
 * callback unchanged. holder, coupon and callback must all be set before run. The one addition is
 * on onResult 0: after the callback has been told, the panel's onResume(false) is posted through
 * UiThreadRunner.
 */
package vip.pay;

import app.framework.core.ui.page.UiThreadRunner;
import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;

class VipPanelRefreshTask implements Runnable {
    VipPanelHolder holder;
    ShowCoupon coupon;
    CouponResultCallback callback;

    @Override
    public void run() {
        holder.panel.showCoupon(coupon, new CouponResultCallback() {
            @Override
            public int getErrorCode() {
                return callback.getErrorCode();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFail() {
                callback.onFail();
            }

            @Override
            public void onResult(int result) {
                callback.onResult(result);
                // Any other result only reaches the stored callback.
                if (result == 0) {
                    UiThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.panel.onResume(false);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
