/*
 * Wraps a MidasPayLauncher built from the given activity and forwards each call to it. This covers
 * starting a pay flow with a product, a session and discounts, setting the callback, setting a
 * channel and reading the launcher's start time.
 */
package app.privilege.manager;

import android.app.Activity;

import vip.coupon.CouponDiscount;
import app.product.ProductInfo;
import vip.pay.MidasPayLauncher;

import java.util.List;

public class PrivilegeManager {
    public interface Listener {
        void onDone();
    }

    /**
     * One launcher per manager, created with the activity; every method goes through it.
     */
    private MidasPayLauncher helper;

    public PrivilegeManager(Activity activity) {
        helper = new MidasPayLauncher(activity);
    }

    /**
     * Returns the launcher's pay start time, not a separate cache value.
     */
    public long getCacheTime() {
        return helper.getPayStartTime();
    }

    public void start(String payChannel, ProductInfo productInfo, PrivilegeSession privilegeSession, List<CouponDiscount> list) {
        helper.startPay(payChannel, productInfo, privilegeSession, list);
    }

    public void addListener(Listener listener) {
        helper.setPayCallback(listener);
    }

    public void cancelTask(String channel) {
        helper.setChannel(channel);
    }
}
