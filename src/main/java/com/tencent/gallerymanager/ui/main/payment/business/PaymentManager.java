/*
 * Drives the in-app purchase flow and checks its outcome. startPayWithParams either opens the VIP
 * center or, after a network and login check, builds a purchase URL and hands it to a PayLauncher.
 * The launcher shows a loading dialog, fetches a WX access token on a pool thread and reacts on
 * the main thread to the TitledCodeEvent it posts itself. Before paying, setPurchasedProducts and
 * refreshProductCache must snapshot the owned products. Afterwards payAndNotify re-queries storage
 * info, compares it with that snapshot and posts event 4, 5 or 6. The purchased list is guarded by
 * lock, and pay config is fetched and stored separately.
 */
package com.tencent.gallerymanager.ui.main.payment.business;

import BELVELIA.UserProfile;

import BELNONOR.GetPayConfigReq;
import BELNONOR.GetPayConfigResp;
import BELNONOR.GetWXAccessTokenReq;
import BELNONOR.GetWXAccessTokenResp;
import BELNONOR.PurchasedProduct;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.net.device.AccountProvider;
import com.tencent.gallerymanager.photobackup.sdk.object.ProfileHolder;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.analytics.eventreport.EventReporter;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.PimVipPayWebViewActivity;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付
 */
public class PaymentManager {
    /**
     * Lazily created by getInstance, which reads and writes it only under the class lock.
     */
    private static volatile PaymentManager instance = null;
    /**
     * Set by setSource. checkPurchase reads this field, not a parameter, when it reports a
     * distributed purchase, so if it was never set those reports carry null.
     */
    private String source = null;

    /**
     * 指定购买来源
     *
     * @param source 购买来源
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    /**
     * One snapshot entry: the service id and expireDateV2 of a product owned before payment.
     * checkPurchase matches it by service id to spot a later expiry.
     */
    private class CachedProduct {
        String serviceId;//服务id
        long expireDate; //到期时间
    }

    /**
     * Snapshot built by refreshProductCache. expireDate holds getLastSpaceTime and is compared
     * with the fresh profile's usedSize in checkPurchase; products stays null when nothing was
     * owned.
     */
    private class ProductCache {
        ArrayList<CachedProduct> products;
        long expireDate; //存储空间到期时间

        /**
         * Returns the object to its empty state so refreshProductCache can reuse it instead of
         * allocating a new one.
         */
        public void clear() {
            expireDate = 0;
            if (products != null) {
                products.clear();
                products = null;
            }
        }
    }

    /**
     * Merged regular and discount purchases from the last setPurchasedProducts call; read and
     * written only inside synchronized (lock).
     */
    private ArrayList<PurchasedProduct> purchasedProducts;//购买商品
    private Object lock = new Object();

    private ProductCache productCache;

    private PaymentManager() {

    }

    /**
     * Takes the class lock on every call, so only one instance is ever created even when called
     * from pool threads.
     */
    public static PaymentManager getInstance() {
        synchronized (PaymentManager.class) {
            if (instance == null) {
                instance = new PaymentManager();
            }
        }
        return instance;
    }

    /**
     * The request carries only the common device info; every fetch builds a fresh one.
     */
    private GetPayConfigReq buildPayConfigReq() {
        GetPayConfigReq req = new GetPayConfigReq();
        req.comm = DeviceInfoUtil.getCommInfo();
        return req;
    }

    /**
     * Adds one report item per VIP level read from AccountInfoManager. Levels 1, 2 and 4 each add
     * their own item, and levels 8 and 16 set a flag but add no item. A logged-out user or any
     * other level adds 80598. For example, level 8 adds nothing at all, while level 3 adds 80598.
     */
    public void reportVipStatus() {
        int sccNormal = 0;
        int sccVip = 0;
        int sccPremium = 0;
        int sccSvip = 0;
        int sccPro = 0;

        if (AccountInfoManager.getInstance().isLoggedIn()) {
            //看看VIP级别
            int vipType = AccountInfoManager.getInstance().getVipLevel();
            if (vipType == 16) {
                sccPro = 1;
            } else if (vipType == 8) {
                sccSvip = 1;
            } else if (vipType == 4) {
                sccPremium = 1;
            } else if (vipType == 2) {
                sccVip = 1;
            } else if (vipType == 1) {
                sccNormal = 1;
            }
        }

        if (sccNormal != 0) {
            ReportFacade.addItem(80599);
        }
        if (sccVip != 0) {
            ReportFacade.addItem(80600);
        }

        if (sccPremium != 0) {
            ReportFacade.addItem(80601);
        }

        if (sccNormal == 0 && sccVip == 0 && sccPremium == 0 && sccSvip == 0 && sccPro == 0) {
            ReportFacade.addItem(80598);
        }
    }

    /**
     * Each call makes a new PayLauncher, which registers itself on EventBus in its constructor.
     * The URL goes into the constructor's title slot and source into entrySource.
     */
    private static void openH5(Activity activity, String source, String title, String extra) {
        PayLauncher processor = new PayLauncher(activity, title, source, extra);
        processor.start(activity);
    }

    private static void buildUrlAndOpen(Activity activity, String source, String couponCode, String extra) {
        String url = null;
        // Example: source coupon_dialog with code X gives the pay image URL plus ?couponCode=X. If
        // the code is empty, it falls back to the VIP URL.
        if ("coupon_dialog".equals(source) && !TextUtils.isEmpty(couponCode)) {
            url = CloudConfigReader.getPayImageUrl() + "?couponCode=" + couponCode;
        } else {
            url = CloudConfigReader.getVipUrl();
            if ("moment_square".equals(source)) {
                StringBuilder urlBuilder = new StringBuilder(url);
                // The separator depends on the existing query: a URL with no '?' gets
                // '?tab=month', and one that already has a query gets '&tab=month'.
                if (!url.contains("?")) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }
                urlBuilder.append("tab=month");
                url = urlBuilder.toString();
            }
        }
        openH5(activity, source, url, extra);
    }

    /**
     * Uses the video VIP URL with the fixed source account and an empty extra, skipping the login
     * check in checkLoginThenPay.
     */
    public static void openAccountPage(Activity activity) {
        String url = CloudConfigReader.getTxVideoVipUrl();
        openH5(activity, "account", url, "");
    }

    /**
     * Static so the static PayLauncher can reopen the purchase page after its login prompt.
     */
    private static void openPurchaseUrl(Activity activity, final String source, final String couponCode, final String extra) {
        buildUrlAndOpen(activity, source, couponCode, extra);
    }

    /**
     * Taken instead of the H5 flow when the A_V_C_T pref is nonzero.
     */
    private void openVipPage(Activity activity, final String source) {
        VipPlusManager.Companion.getInstance().startVipCenter(activity, source);
    }

    private void checkLoginThenPay(final Activity activity, final String source, final String couponCode, final String extra) {
        // Counted on every entry, before the network check. The second key argument below records
        // the branch taken: 0 not logged in, 1 logged in, 2 offline.
        ReportFacade.addItem(85049);
        if (NetworkUtils.isNetConnected(activity)) {
            if (!AccountInfoManager.getInstance().isLoggedIn()) {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(16, 0, source));
                String message = activity.getString(R.string.dialog_login_msg_open_payment);
                // source must not be null here, since equals is called on it.
                if (source.equals("auto_backup")) {
                    message = activity.getString(R.string.dialog_login_msg_auto_backup);
                }
                LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                prompt.setTitle(Html.fromHtml(message));
                // The callback opens the purchase page whatever loginSucceed is, so the flow
                // continues even when login did not succeed.
                prompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean loginSucceed) {
                        BeaconReporter.reportPayQuality(0, source, 0, 0L);
                        openPurchaseUrl(activity, source, couponCode, extra);
                    }
                });
            } else {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(16, 1, source));
                BeaconReporter.reportPayQuality(0, source, 0, 0L);
                openPurchaseUrl(activity, source, couponCode, extra);
            }
        } else {
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(16, 2, source));
            // Offline: only a toast is shown, nothing opens and no pay-quality report is sent.
            ToastUtils.showBottomTipByRes(R.string.str_login_error_network_fail, ToastUtils.TipType.TYPE_ORANGE);
        }
    }


    /**
     * 回调接口
     */
    public interface PayCallback {
        /**
         * succ tells whether payment was confirmed. isH5 is true only when checkPurchase matched a
         * snapshot product with a later expiry, and extra is passed through unchanged.
         */
        void onResult(boolean succ, boolean isH5, String extra);
    }

    /**
     * 支付同步
     */
    private boolean checkPurchase(int type, String extra, PayCallback callback) {
        // Runs once per attempt on a pool thread and returns true when the caller may stop
        // retrying. It queries storage info for the current account and returns false when no
        // profile comes back or the result code is nonzero. Type 1 succeeds when usedSize exceeds
        // the snapshot's expireDate. Type 4 succeeds the same way or, when usedSize has not
        // exceeded it, by finding a product whose expiry moved past its snapshot entry. Any other
        // type returns false. productCache must not be null.
        String account = AccountProvider.getAccount();
        AtomicInteger result = new AtomicInteger();
        ProfileHolder profileHolder = StorageInfoFetcher2.queryStorageInfo(MobileInfoFactory.buildAccountMobileInfo(account), result);
        if (profileHolder == null || result.intValue() != 0) {
            return false;
        }
        // Posted before the type check, so each successful query broadcasts the fresh profile even
        // when no purchase is found.
        EventBus.getDefault().post(new ImageEvent(10, result.intValue(), profileHolder));
        if (type == 1) {
            if (profileHolder.usedSize > productCache.expireDate) {
                if (callback != null) {
                    callback.onResult(true, false, extra);
                }
            } else {
                return false;
            }
        } else if (type == 4) {
            if (profileHolder.usedSize <= productCache.expireDate) {
                UserProfile profile = profileHolder.profile;
                if (profile != null) {
                    // Merged in the same order as setPurchasedProducts, so both sides list regular
                    // purchases before discount ones.
                    ArrayList<PurchasedProduct> products = new ArrayList<>();
                    if (profile.purchasedProductList != null && profile.purchasedProductList.size() > 0) {
                        products.addAll(profile.purchasedProductList);
                    }
                    if (profile.purchasedDiscountProductList != null && profile.purchasedDiscountProductList.size() > 0) {
                        products.addAll(profile.purchasedDiscountProductList);
                    }
                    ArrayList<CachedProduct> buyedProducts = productCache.products;
                    if (products.size() > 0) {
                        //对比商品
                        if (buyedProducts != null && buyedProducts.size() != 0) {
                            boolean haveNewPurchase = false;
                            boolean flag = false;
                            for (int i = 0; i < products.size(); i++) {
                                PurchasedProduct product = products.get(i);
                                if (product == null) {
                                    continue;
                                }
                                for (int j = 0; j < buyedProducts.size(); j++) {
                                    CachedProduct cached = buyedProducts.get(j);
                                    // product.productInfo.serviceId must be non-null because
                                    // equals is called on it; a null cached serviceId just counts
                                    // as a mismatch.
                                    if (product.productInfo != null && cached != null
                                            && product.productInfo.serviceId.equals(cached.serviceId)) {
                                        if (product.expireDateV2 > cached.expireDate) {
                                            BeaconReporter.reportPayWithSource("DistributeGoods", "PIM-H5", source);
                                            if (callback != null) {
                                                callback.onResult(true, true, extra);
                                            }
                                            haveNewPurchase = true;
                                            break;
                                        }
                                    } else {
                                        BeaconReporter.reportPayWithSource("DistributeGoods", "PIM-H5", source);
                                        flag = true;
                                        break;
                                    }
                                }
                                if (flag) {
                                    break;
                                }
                            }
                            // Called only when the scan finished without reaching a mismatched
                            // pair.
                            if (!flag) {
                                CouponManager.checkOfferVipNotice();
                            }
                            // True if at least one fresh product had a later expiry than its
                            // snapshot entry; in that case the callback may have fired once per
                            // such product.
                            return haveNewPurchase;
                        } else {
                            // Nothing was owned before payment, so the fresh products are reported
                            // but the attempt still returns false.
                            BeaconReporter.reportPayWithSource("DistributeGoods", "PIM-H5", source);
                            return false;
                        }
                    }
                    // Reached when the fresh profile lists no products at all.
                    CouponManager.checkOfferVipNotice();
                }
                return false;
            } else {
                // Type 4 with usedSize above the snapshot's expireDate counts as a non-H5 success.
                if (callback != null) {
                    callback.onResult(true, false, extra);
                }
                BeaconReporter.reportPayWithSource("DistributeGoods", "PIM-H5", source);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 检查支付结果是否成功
     *
     * @param type     自动支付类型
     * @param extra    附加参数
     * @param callback 回调
     */
    private void checkPayWithRetry(int type, String extra, PayCallback callback) {
        // Works only after refreshProductCache has built the snapshot; otherwise it fails at once
        // on the caller's thread. The check itself runs on a pool thread, so the callback fires
        // there too.
        if (productCache != null) {
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    // At most two attempts. The first failure drops num to 1, sends a failure
                    // callback and retries at once. The second failure drops num to 0, sleeps 2 s
                    // and leaves the loop with no further callback. A success on either attempt
                    // ends the loop.
                    int num = 2;
                    boolean isPaymentSucc = false;
                    while (!(isPaymentSucc = checkPurchase(type, extra, callback))) {
                        --num;
                        if (num > 0) {
                            if (callback != null) {
                                callback.onResult(false, false, extra);
                            }
                            continue;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(false, false, extra);
            }
        }
    }

    public void startPay(Activity activity, String source) {
        startPayWithTag(activity, source, null);
    }

    /**
     * 支付附加参数
     *
     * @param couponCode 支付附加参数
     */
    public void startPayWithTag(Activity activity, String source, String couponCode) {
        startPayWithParams(activity, source, couponCode, null);
    }

    public void startPayWithParams(Activity activity, String source, String couponCode, String extra) {
        // A_V_C_T defaults to 0, which takes the login-check and H5 path. Any other value opens
        // the VIP center and ignores couponCode and extra.
        int state = PrefStore.getInstance().getInt("A_V_C_T", 0);
        if (state == 0) {
            checkLoginThenPay(activity, source, couponCode, extra);
        } else {
            openVipPage(activity, source);
        }
    }

    /**
     * Snapshots the current purchases into productCache so checkPurchase can compare against them
     * after payment. Run it after setPurchasedProducts and before payAndNotify. The read of
     * purchasedProducts is taken under lock.
     */
    public void refreshProductCache() {
        if (productCache == null) {
            productCache = new ProductCache();
        } else {
            productCache.clear();
        }
        productCache.expireDate = AccountInfoManager.getInstance().getLastSpaceTime();

        synchronized (lock) {
            if (purchasedProducts != null && purchasedProducts.size() > 0) {
                productCache.products = new ArrayList<>(purchasedProducts.size());

                for (PurchasedProduct product : purchasedProducts) {
                    CachedProduct cached;
                    if (product == null) {
                        continue;
                    }
                    cached = new CachedProduct();
                    cached.expireDate = product.expireDateV2;
                    // Products without productInfo are dropped, since checkPurchase matches
                    // entries by serviceId.
                    if (product.productInfo != null) {
                        cached.serviceId = product.productInfo.serviceId;
                        productCache.products.add(cached);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy so callers cannot change the shared list, and returns null rather than an
     * empty list when there is nothing.
     */
    public ArrayList<PurchasedProduct> getPurchasedProducts() {
        synchronized (lock) {
            if (!CollectionUtils.isCollectionEmpty(purchasedProducts)) {
                return new ArrayList(purchasedProducts);
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces the list contents with the profile's regular purchases followed by its discount
     * purchases. A null profile leaves the list empty, which makes getPurchasedProducts return
     * null.
     */
    public void setPurchasedProducts(UserProfile profile) {
        synchronized (lock) {
            if (purchasedProducts == null) {
                purchasedProducts = new ArrayList<>();
            } else {
                purchasedProducts.clear();
            }
            if (profile != null) {
                if (profile.purchasedProductList != null && profile.purchasedProductList.size() > 0) {
                    purchasedProducts.addAll(profile.purchasedProductList);
                }
                if (profile.purchasedDiscountProductList != null && profile.purchasedDiscountProductList.size() > 0) {
                    purchasedProducts.addAll(profile.purchasedDiscountProductList);
                }
            }
        }
    }

    /**
     * 开通和优惠码兑换支付处理
     */
    public static class PayLauncher {
        /**
         * One launcher serves one payment attempt. The constructor registers it on EventBus, start
         * shows a loading dialog and asks for a WX access token, and onEvent handles the outcome
         * and calls release, which nulls this field.
         */
        private Activity activity;
        private String title;
        private String entrySource;
        private LoadingDialog loadingDialog = null;
        private String extra;//附加参数

        /**
         * title receives the purchase URL from openH5. Registering here is what lets onEvent
         * receive the token result, and EventBus keeps the launcher reachable until release.
         */
        PayLauncher(Activity activity, String title, String entrySource, String extra) {
            this.title = title;
            this.entrySource = entrySource;
            this.activity = activity;
            this.extra = extra;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        /**
         * 释放对象
         */
        public void release() {
            // Every step checks before acting, so a second call does nothing more.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            activity = null;
        }

        /**
         * 展示Loading
         */
        private void showLoading(Activity activity) {
            if (activity == null) {
                return;
            }
            DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
            // Any earlier dialog is dismissed before the field is replaced, so at most one loading
            // dialog shows per launcher.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = (LoadingDialog) builder.createDialog(3);
            loadingDialog.setMessage(activity.getString(R.string.loading));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * 开始付款
         */
        public void start(Activity activity) {
            // The loading dialog is up before the token request starts. Each onEvent branch
            // dismisses it, either directly or through release.
            BeaconReporter.reportPayQuality(1, entrySource, 0, 0L);
            showLoading(activity);
            requestWxToken();
        }

        /**
         * 获取登录凭证
         */
        private void requestWxToken() {
            // Sends command 7528 on a pool thread and turns the outcome into a TitledCodeEvent
            // that onEvent handles on the main thread. Result 0 posts 12 with the token in extra,
            // a nonzero result posts 14, and no response posts 13.
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    GetWXAccessTokenReq req = new GetWXAccessTokenReq();
                    req.comm = DeviceInfoUtil.getCommInfo();
                    GetWXAccessTokenResp resp = SharkSender.sendData(7528,
                            req, new GetWXAccessTokenResp());
                    if (resp != null) {
                        //SessionKey
                        if (resp.result == 0) {
                            String token = resp.accessToken;
                            // Stored before the event is posted, so it is already set by the time
                            // onEvent opens the pay page.
                            AccountInfoManager.getInstance().setSessionKey(token);
                            TitledCodeEvent event = new TitledCodeEvent(12, entrySource);
                            event.extra = token;
                            EventBus.getDefault().post(event);
                            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(15, 19,
                                    AccountInfoManager.getInstance().getLoginAccount()) + "|" + AccountInfoManager.getInstance().getTouchSetTp());
                        } else {
                            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(15, 16,
                                    AccountInfoManager.getInstance().getLoginAccount() + "|" + AccountInfoManager.getInstance().getTouchSetTp() + "|" + resp.result));
                            TitledCodeEvent event = new TitledCodeEvent(14, entrySource);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        // With no response, the report sub-code is 17 while the network is
                        // connected and 18 while offline.
                        if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(15, 17,
                                    AccountInfoManager.getInstance().getLoginAccount()) + "|" + AccountInfoManager.getInstance().getTouchSetTp());
                        } else {
                            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(15, 18,
                                    AccountInfoManager.getInstance().getLoginAccount()) + "|" + AccountInfoManager.getInstance().getTouchSetTp());
                        }
                        TitledCodeEvent event = new TitledCodeEvent(13, entrySource);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

        /**
         * Delivered on the main thread, where the dialog and activity calls below must run.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(TitledCodeEvent event) {
            switch (event.code) {
                case 12: //获取WX登录凭证成功
                    ReportFacade.addItem(81096);
                    String key = event.extra;
                    // The token from event.extra is passed as the key and the purchase URL held in
                    // title as the title argument. release follows, so this launcher stops
                    // receiving events.
                    PimVipPayWebViewActivity.startWithProduct(activity,
                            entrySource, GalleryActionUtils.getStringRes(R.string.pay_vip_service),
                            true,
                            title,
                            key,
                            null, extra);
                    release();
                    break;
                case 13://WX登录凭证请求超时
                    // Run inline on this main-thread handler: it shows a toast, reports
                    // pay-quality code 32 and releases the launcher.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.pay_error), ToastUtils.TipType.TYPE_ORANGE);
                            BeaconReporter.reportPayQuality(2, entrySource, 32,
                                    0L);
                            release();
                        }
                    };
                    runnable.run();
                    break;
                case 14: //获取WX登录凭证失败
                    //归还loading对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The loading dialog is gone, but the launcher stays registered while the
                    // login prompt is up. Skipping the prompt releases it and reports 33.
                    LoginPrompt prompt = LoginPrompt.fromActivity(activity);
                    prompt.setTitle(Html.fromHtml(activity.getString(R.string.dialog_login_msg_open_payment)));
                    prompt.showWithoutPrompt(new LoginCallback() {
                        @Override
                        public void onLoginSkipped() {
                            super.onLoginSkipped();
                            release();
                            BeaconReporter.reportPayQuality(2, entrySource, 33,
                                    0L);
                        }

                        @Override
                        public void onLoginResult(boolean loginSucceed) {
                            // Whatever loginSucceed is, this reopens the purchase page with no
                            // coupon and an empty extra, which creates a new PayLauncher.
                            openPurchaseUrl(activity, entrySource, null, "");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Translates checkPayWithRetry results into TitledCodeEvent codes: 5 for an H5 match, 4 for
     * other successes and 6 for a failure; PendingActionHolder runs or drops its pending action on
     * these. Because a failed first attempt calls back before the retry, one call can post 6 and
     * then 4 or 5. The source parameter here hides the field of the same name.
     */
    public void payAndNotify(int payH5, String payExtra, String source) {
        checkPayWithRetry(payH5, payExtra, new PayCallback() {
            @Override
            public void onResult(boolean result, boolean isH5, String extra) {
                if (result) {
                    if (isH5) {
                        EventBus.getDefault().post(new TitledCodeEvent(5, extra));
                    } else {
                        EventBus.getDefault().post(new TitledCodeEvent(4, extra));
                    }
                    if (!TextUtils.isEmpty(source)) {
                        // Only successful payments with a non-empty source are reported.
                        EventReporter.reportEvent(source, 10004090);
                    }
                } else {
                    EventBus.getDefault().post(new TitledCodeEvent(6, extra));
                }
            }
        });
    }

    /**
     * Fire-and-forget: sends command 7524 on a pool thread. A null response is ignored, and
     * saveConfig also skips nonzero results.
     */
    public void fetchPayConfig() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GetPayConfigResp resp = SharkSender.sendData(7524
                        , buildPayConfigReq()
                        , new GetPayConfigResp());
                if (resp != null) {
                    saveConfig(resp);
                }
            }
        });
    }

    public void fetchPayConfigAndNotify() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GetPayConfigResp resp = SharkSender.sendData(7524
                        , buildPayConfigReq()
                        , new GetPayConfigResp());
                if (resp != null) {
                    saveConfig(resp);
                }
                // Posted after every attempt, even with no response or a nonzero result, so
                // listeners cannot assume new config was saved.
                EventBus.getDefault().post(new TitledCodeEvent(3, null));
            }
        });
    }

    private void saveConfig(GetPayConfigResp resp) {
        // Only a zero result updates AccountInfoManager: payFlag goes to setLoginPlatform and
        // h5version to setHeadVersion.
        if (resp != null && resp.result == 0) {
            AccountInfoManager.getInstance().setLoginPlatform(resp.payFlag);
            AccountInfoManager.getInstance().setHeadVersion(resp.h5version);
        }
    }
}
