// Stand-in for the billing service (Midas) launcher: a purchase never completes; it always answers unpaid.
package vip.pay;

import android.app.Activity;

import app.privilege.manager.PrivilegeManager;
import app.privilege.manager.PrivilegeSession;
import app.product.ProductInfo;
import vip.coupon.CouponDiscount;

import java.util.List;

/**
 * Starts a VIP purchase with the billing service (Midas). No billing service is here: a purchase
 * never completes, so nothing is paid and the pay callback is never told of a finished payment.
 */
public class MidasPayLauncher {

    private final Activity activity;
    private long payStartTime;
    private String channel;
    private PrivilegeManager.Listener payCallback;

    public MidasPayLauncher(Activity activity) {
        this.activity = activity;
    }

    /** When the last purchase was started (ms), 0 before any; used as the purchase's serial id. */
    public long getPayStartTime() {
        return payStartTime;
    }

    /** payChannel: "wechat" or "mqq". The purchase stays unpaid. */
    public void startPay(String payChannel, ProductInfo productInfo, PrivilegeSession session, List<CouponDiscount> coupons) {
        payStartTime = System.currentTimeMillis();
        channel = payChannel;
    }

    public void setPayCallback(PrivilegeManager.Listener listener) {
        payCallback = listener;
    }

    /** The page (source) the next purchase is started from. */
    public void setChannel(String channel) {
        this.channel = channel;
    }
}
