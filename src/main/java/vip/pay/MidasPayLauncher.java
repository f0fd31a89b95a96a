package vip.pay;

import android.app.Activity;

import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import app.privilege.manager.PrivilegeManager;
import app.privilege.manager.PrivilegeSession;
import app.privilege.manager.PrivilegeState;
import app.product.ProductInfo;
import vip.coupon.CouponDiscount;
import vip.info.AccountInfoHelper;

import java.util.List;

/**
 * Starts a VIP purchase with the billing service (Midas) and hands its answer to the paying
 * screen: the session gets a PrivilegeState (currentIndex the pay state, 0 when paid; lastIndex the
 * billing result code), then the pay callback hears that the purchase returned.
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

    /**
     * payChannel: "wechat" or "mqq". Until the screen's agreement is ticked (session.isShowing),
     * nothing is started and the session shows its agreement tip (hide), on the main thread as the
     * pay SDK's answers.
     */
    public void startPay(final String payChannel, final ProductInfo productInfo, final PrivilegeSession session,
                         final List<CouponDiscount> coupons) {
        if (!session.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    session.hide();
                }
            });
            return;
        }
        payStartTime = System.currentTimeMillis();
        final long serialId = payStartTime;
        APMidasSubscribeRequest request = new APMidasSubscribeRequest();
        request.offerId = productInfo.mOffer;
        request.serviceCode = productInfo.mService;
        request.serviceName = productInfo.name;
        request.productId = productInfo.mProduct;
        request.saveValue = String.valueOf(productInfo.month);
        request.isCanChange = false;
        request.pf = payChannel;
        request.remark = channel != null ? channel : "";
        AccountInfo account = payAccount(payChannel);
        if (account != null) {
            request.openId = account.accountId != null ? account.accountId : "";
            request.openKey = account.accountToken != null ? account.accountToken : "";
        }
        APMidasPayAPI.launchPay(activity, request, new APMidasPayAPI.PayCallback() {
            @Override
            public void onPayResult(int resultCode, int payState, String message) {
                PrivilegeState state = new PrivilegeState();
                state.currentIndex = payState;
                state.lastIndex = resultCode;
                state.product = productInfo;
                state.productList = coupons;
                state.timestamp = serialId;
                state.message = session.getTitle();
                state.pageIndex = session.getPrivilegeCount();
                session.bindState(state);
                if (payCallback != null) {
                    payCallback.onDone();
                }
            }
        });
    }

    /** The signed-in account that pays: the WeChat one for "wechat", else the QQ one. */
    private static AccountInfo payAccount(String payChannel) {
        MainAccountInfo main = AccountInfoHelper.getMainAccountInfo();
        if (main == null) {
            return null;
        }
        return "wechat".equals(payChannel) ? main.wxAccount : main.qqAccount;
    }

    public void setPayCallback(PrivilegeManager.Listener listener) {
        payCallback = listener;
    }

    /** The page (source) the next purchase is started from. */
    public void setChannel(String channel) {
        this.channel = channel;
    }
}
