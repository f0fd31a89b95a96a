/*
 * Shows a selectable row of purchasable products and drives their purchase. Products and coupons
 * load on worker threads and their results are posted to the UI thread, which keeps the agreement
 * checkbox, payment-channel selector, coupon entrance and pay button in step with the selected
 * product. setShowConfig and setPayListener supply the styling config and the PrivilegeSession
 * that most handlers dereference, so both are expected before data loads or the user taps
 * anything. startPay hands the selected product, channel and coupon to PrivilegeManager. When a
 * continuous product's flow finishes, a background Handler stores the VIP info from that moment,
 * and the next onResume compares it with fresh VIP info to report success or failure.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vip.info.AccountInfoHelper;
import vip.info.VIPInfo;
import vip.info.VipInfoProvider;
import app.config.ComponentManager;
import app.filter.AppModuleListener;
import app.service.ServiceManager;
import app.service.contract.EventReporter;
import app.service.contract.ThreadManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleListener;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.ColorIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import vip.coupon.CouponApi;
import vip.coupon.CouponDiscount;
import vip.coupon.CouponList;
import vip.coupon.CouponListCallback;
import app.privilege.manager.PrivilegeManager;
import app.privilege.manager.PrivilegePresenter;
import app.privilege.manager.PrivilegeSession;
import app.privilege.manager.PrivilegeState;
import app.product.ProductInfo;
import app.product.ProductQuery;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.impl.view.HorizontalListView;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import vip.pay.ProductAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.DoraemonComposition;

/**
 * Container view that inflates its own layout in initView and reacts to host lifecycle callbacks.
 * Only onResume, doResumeRunnable and onDestroy do work; the remaining callbacks are empty. Nearly
 * every user action reports a stat code chosen by the session's getPrivilegeCount value of 1, 2 or
 * 3.
 */
public class ProductSelectView extends ExposureDetectView implements LifecycleListener {
    public static final String logTag = "VIP-" + ProductSelectView.class.getSimpleName();

    private View mainView;

    private View loadingView;

    private FrameLayout retryLayout;

    private CheckBox dealCheckBox;
    private TextView dealContent;

    private View dealCheckArea;

    private TextView actDescText;

    private ImageView wxPayIcon;

    private ImageView qqPayIcon;

    private TextView wxPayTxt;

    private TextView qqPayTxt;

    private View paySelectLayout;

    private ProductAdapter productAdapter;

    private PrivilegeManager payFlow;

    private View qqPayArea;

    /**
     * Placement label appended as the last element of most stat parameter lists. It stays the
     * four-character string "null" until setViewLocation receives a non-empty value.
     */
    private String viewLocation = "null";

    /**
     * When true, loadAnimations starts the intro animation once compositions are ready.
     * playIntroAnimation sets it back to true when there is nothing to play.
     */
    private boolean animEnabled = true;

    /**
     * Set when the delayed play inside playIntroAnimation runs. setData skips loadAnimations once
     * it is true, so later data loads do not rebuild or replay the intro.
     */
    private boolean animPlayed = false;

    /**
     * Selected payment channel: true for the wx channel, false for qq. It defaults to wx and is
     * reset to wx whenever another product is tapped.
     */
    private boolean payWithWx = true;

    /**
     * Handler on a dedicated HandlerThread. Messages 101 and 102 are processed there, off the UI
     * thread, one at a time in the order they are sent.
     */
    private Handler messageHandler = null;

    /**
     * Product id, prior VIP info and flag captured by message 101. Message 102 consumes them once
     * and then clears all three.
     */
    private String pendingProductId = null;

    private VIPInfo payVipInfo = null;

    private boolean payPending = false;

    /**
     * True until the first loadProducts call completes. It makes that first group-id check use
     * VipInfoProvider.getVipInfo, and later checks use getVipInfoDeprecated.
     */
    private boolean firstLoad = true;

    private DoraemonAnimationView btnBgAnimView;

    private DoraemonComposition btnBgComposition;

    private DoraemonAnimationView gjxAnimView;

    private DoraemonComposition gjxComposition;

    //detail begin
    private View openLayout;

    private ImageView skinBtnImage;

    private TextView payBtn;

    private ExposureDetectView exposureView;
    // detail end

    // First Pay Coupon
    private CouponList couponProvider;

    /**
     * Per-product coupon choice keyed by product id. A missing key means the default (first)
     * coupon, and a key mapped to null means the user chose no coupon. A stored coupon is matched
     * against the current list by couponCode.
     */
    private Map<String, CouponDiscount> couponSelections = new HashMap<>();

    private TextView firstCoupon;

    private TextView firstCouponTitle;

    private ImageView firstCouponIcon;

    private View couponEntrance;

    private ImageView appVipLogo;

    /**
     * Countdown for a coupon expiring within a day. refreshCoupon and updateProduct cancel it
     * first, so an old timer stops writing to firstCoupon before new text is set.
     */
    private CountDownTimer couponCountDown;

    /**
     * Styling config set by setShowConfig. loadProducts and updateProduct read it without null
     * checks, so it must be set before data loads.
     */
    private ProductConfig showConfig;

    private Context appContext;

    /**
     * Session wrapper that setPayListener builds around the host's PrivilegePresenter. It supplies
     * the title and privilege count used by the stat reports, and the error code used for the page
     * count.
     */
    private PrivilegeSession payProvider;

    /**
     * Id of the selected product. updateProduct compares it with previousProductId to decide
     * whether the agreement checkbox is reset.
     */
    private String currentProductId = "";

    /**
     * VIP info fetched after each payment flow finishes. The session's bindState reads it to
     * choose an exposure code.
     */
    private VIPInfo vipInfo;

    /**
     * Agreement-tip popup created by the session's hide. setVisibility dismisses it when this view
     * stops being visible.
     */
    private PopupWindow tipsPopup;

    private String previousProductId = "";

    /**
     * Empty layout listener. It is registered when the tips popup is shown and unregistered when
     * the popup is dismissed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listenerWindow = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    /**
     * Formats a seconds count as zero-padded hours, minutes and seconds. For example, 3725 gives
     * 3725/3600 = 1 hour, 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds, so "01:02:05". Hours
     * do not wrap at 24, but the only caller passes less than 86400 seconds, so the result is at
     * most "23:59:59".
     */
    private String formatCountdown(long total) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int mHours = (int) (total / 3600L);
        int mMinutes = (int) (total % 3600L / 60L);
        int mSeconds = (int) (total % 3600L % 60L);
        return decimalFormat.format(mHours) + ":" + decimalFormat.format(mMinutes) + ":" + decimalFormat.format(mSeconds);
    }

    /**
     * Builds the view tree once per constructor call, caches child views, wires the fixed click
     * handlers and starts the background HandlerThread. payProvider and showConfig are still null
     * here; the handlers read them only when they fire.
     */
    private void initView(Context context) {
        // Inflates with the context from VipManager.resolveContext rather than the caller's
        // context. appContext still keeps the caller's context, which is later used for dp
        // conversion, the coupon dialog and the tips popup.
        LayoutInflater layoutInflater = LayoutInflater.from(VipManager.getInstance().resolveContext(context));
        View view = layoutInflater.inflate(LayoutIds.epvip_layout_product_select_view, null);
        addView(view);
        appContext = context;

        productAdapter = new ProductAdapter(context);
        mainView = view.findViewById(ViewIds.mainview);
        loadingView = view.findViewById(ViewIds.loading);
        retryLayout = view.findViewById(ViewIds.retry_load);
        // Starts with only the loading view showing. setData reveals mainView when products
        // arrive, and loadProducts swaps in retryLayout when none do.
        mainView.setVisibility(GONE);
        retryLayout.setVisibility(GONE);

        dealCheckBox = view.findViewById(ViewIds.deal_checkbox);
        // A direct tap toggles the checkbox by itself; a stat is reported only when the new state
        // is checked.
        dealCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dealCheckBox.isChecked()) {
                    // 协议勾选
                    StatHelper.reportExposure(279201);
                }
            }
        });
        dealContent = view.findViewById(ViewIds.deal_content);

        dealCheckArea = view.findViewById(ViewIds.deal_check_area);
        dealCheckArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the surrounding area toggles the checkbox manually, then reports the
                // same stat when the checkbox ends up checked.
                dealCheckBox.setChecked(!dealCheckBox.isChecked());
                if (dealCheckBox.isChecked()) {
                    //协议勾选
                    StatHelper.reportExposure(279201);
                }
            }
        });
        actDescText = view.findViewById(ViewIds.product_act_desc);

        // 支付渠道选择
        wxPayIcon = view.findViewById(ViewIds.wx_pay_icon);
        qqPayIcon = view.findViewById(ViewIds.qq_pay_icon);
        wxPayTxt = view.findViewById(ViewIds.wx_pay_txt);
        qqPayTxt = view.findViewById(ViewIds.qq_pay_txt);
        paySelectLayout = view.findViewById(ViewIds.pay_select_layout);
        qqPayArea = view.findViewById(ViewIds.qq_pay);
        // Paints the default wx selection before any product is shown.
        updatePayChannelUi();

        view.findViewById(ViewIds.wx_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithWx = true;
                updatePayChannelUi();
                ProductInfo product = productAdapter.getSelectedItem();
                if (product != null) {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(payProvider.getTitle());
                    data.add(product.mProduct);
                    data.add("wx");
                    data.add(viewLocation);

                    // The stat code depends on getPrivilegeCount. Counts 1, 2 and 3 each have
                    // their own code, and any other count reports nothing; the same pattern recurs
                    // throughout this view.
                    if (payProvider.getPrivilegeCount() == 2){
                        StatHelper.reportParams(276312, data);
                    }else if (payProvider.getPrivilegeCount() == 1){
                        StatHelper.reportParams(275581, data);
                    }else if (payProvider.getPrivilegeCount() == 3){
                        StatHelper.reportParams(84398, data);
                    }
                }
            }
        });

        view.findViewById(ViewIds.qq_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the wx handler except for the channel flag and the "qq" label in the
                // stat list.
                payWithWx = false;
                updatePayChannelUi();
                ProductInfo product = productAdapter.getSelectedItem();
                if (product != null) {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(payProvider.getTitle());
                    data.add(product.mProduct);
                    data.add("qq");
                    data.add(viewLocation);

                    if (payProvider.getPrivilegeCount() == 2){
                        StatHelper.reportParams(276312, data);
                    }else if (payProvider.getPrivilegeCount() == 1){
                        StatHelper.reportParams(275581, data);
                    }else if (payProvider.getPrivilegeCount() == 3){
                        StatHelper.reportParams(84398, data);
                    }
                }
            }
        });

        //产品选择
        HorizontalListView listView = view.findViewById(ViewIds.product_select_list);
        listView.setAdapter(productAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a product refreshes the agreement, button and channel UI and forces
                // the channel back to wx. It also re-evaluates which coupon applies to the new
                // product.
                productAdapter.setSelectedIndex(position);
                ProductInfo product = productAdapter.getSelectedItem();
                if (product != null) {
                    updateProduct(product);
                    payWithWx = true;
                    updatePayChannelUi();

                    refreshCoupon();

                    // A value of 0 means the privilege count matched none of 1, 2 or 3, which
                    // suppresses the report.
                    int productStatCode = 0;
                    if (payProvider.getPrivilegeCount() == 1){
                        productStatCode = 275570;
                    }else if (payProvider.getPrivilegeCount() == 2){
                        productStatCode = 276299;
                    }else if (payProvider.getPrivilegeCount() == 3){
                        productStatCode = 84385;
                    }

                    if (productStatCode != 0){
                        ArrayList<String> data = new ArrayList<>();
                        data.add(payProvider.getTitle());
                        data.add(product.mProduct);
                        data.add(viewLocation);
                        StatHelper.reportParams(productStatCode, data);
                    }
                }
            }
        });

        // detail
        openLayout = view.findViewById(ViewIds.product_open_layout);
        skinBtnImage = (ImageView) view.findViewById(ViewIds.btn_skin);
        payBtn = (TextView) view.findViewById(ViewIds.product_open);
        exposureView = view.findViewById(ViewIds.btn_exposure);

        // Both the button container and the skin image start payment, since updateProduct shows
        // the skin image only for products with a btnSkin.
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPay();
            }
        });

        skinBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });

        // Coupon for first pay
        firstCoupon = (TextView) findViewById(ViewIds.first_coupon);
        firstCouponTitle = (TextView) findViewById(ViewIds.first_coupon_title);
        firstCouponIcon = (ImageView) findViewById(ViewIds.first_coupon_icon);
        couponEntrance = findViewById(ViewIds.coupon_entrance);
        appVipLogo = (ImageView) findViewById(ViewIds.app_vip_logo);

        // The context must be an Activity. This cast, and the coupon dialog's cast in
        // refreshCoupon, throw ClassCastException otherwise.
        payFlow = new PrivilegeManager((Activity) context);
        // Messages 101 and 102 are handled one at a time in send order on this thread, so a
        // recorded payment is processed before any later resume check. onDestroy quits its looper.
        HandlerThread handlerThread = ServiceManager.getService(ThreadManager.class).newFreeHandlerThread(logTag);
        handlerThread.start();
        messageHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // a continuous product was paid: remember the VIP info from before the payment
                    case 101:
                        MainAccountInfo mainAccountInfo = AccountInfoHelper.getMainAccountInfo();
                        // Records the pending payment only when a main account with a qq or wx
                        // account exists. Otherwise message 102 finds payPending false and reports
                        // nothing.
                        if (mainAccountInfo != null && (mainAccountInfo.qqAccount != null || mainAccountInfo.wxAccount != null)) {
                            pendingProductId = (String) msg.obj;
                            payVipInfo = VipInfoProvider.getVipInfoDeprecated();
                            payPending = true;
                        }
                        break;
                    // back on the page: compare the VIP info with the one from before the payment
                    case 102:
                        if (payPending) {
                            ArrayList<String> data = new ArrayList<>();
                            data.add(payProvider.getTitle());
                            data.add(pendingProductId);
                            data.add(viewLocation);

                            PrivilegeState state = new PrivilegeState();

                            VIPInfo newVipInfo = VipInfoProvider.getVipInfoByFlag(true);
                            // Counts as success when fresh VIP info exists and one of three holds:
                            // there was no earlier info, the expiry time grew, or auto-renew
                            // switched from off to on. For example, expireTime 1000 before and
                            // 1000 after, with isAutoRenew unchanged, is a failure.
                            if (newVipInfo != null && (payVipInfo == null
                                    || (payVipInfo != null && newVipInfo.expireTime > payVipInfo.expireTime)
                                    || (payVipInfo != null && !payVipInfo.isAutoRenew && newVipInfo.isAutoRenew))) {
                                if (payProvider.getPrivilegeCount() == 2){
                                    StatHelper.reportParams(276310, data);
                                }else if (payProvider.getPrivilegeCount() == 1){
                                    StatHelper.reportParams(275621, data);
                                }else if (payProvider.getPrivilegeCount() == 3){
                                    StatHelper.reportParams(84396, data);
                                }
                                // Success is encoded as lastIndex 0 and currentIndex 0; failure
                                // uses lastIndex 100 and currentIndex 2. These values go to the
                                // event reporter and to bindState, whose extra exposure reporting
                                // runs only when currentIndex is 0.
                                state.lastIndex = 0;
                                state.currentIndex = 0;
                            } else {
                                if (payProvider.getPrivilegeCount() == 2){
                                    StatHelper.reportParams(276309, data);
                                }else if (payProvider.getPrivilegeCount() == 1){
                                    StatHelper.reportParams(275620, data);
                                }else if (payProvider.getPrivilegeCount() == 3){
                                    StatHelper.reportParams(84395, data);
                                }
                                state.lastIndex = 100;
                                state.currentIndex = 2;
                            }

                            // state.product is the selection at resume time, while
                            // pendingProductId is the product that was paid, so the two can differ
                            // if the user changed products in between.
                            state.product = productAdapter.getSelectedItem();
                            state.productList = null;
                            state.timestamp = payFlow.getCacheTime();
                            state.message = payProvider.getTitle();
                            state.pageIndex = payProvider.getPrivilegeCount();

                            ServiceManager.getService(EventReporter.class).onEvent("VIP", "h5_pay_state", String.valueOf(state.currentIndex));
                            ServiceManager.getService(EventReporter.class).onEvent("VIP", "h5_pay_result", String.valueOf(state.lastIndex));

                            ArrayList<String> stat = new ArrayList<>();
                            stat.add("h5_pay_state");
                            StatHelper.reportParams(278076, stat);

                            HashMap<String, String> data2 = new HashMap<>();
                            data2.put("serialId", String.valueOf(payFlow.getCacheTime()));
                            data2.put("event", "h5_pay_state");
                            data2.put("product", pendingProductId);
                            data2.put("source", state.message);
                            data2.put("resultCode", String.valueOf(state.lastIndex));
                            data2.put("payState", String.valueOf(state.currentIndex));

                            ComponentManager.getService(AppModuleListener.class).report(1000020, data2);

                            // payProvider is the wrapper from setPayListener, so bindState both
                            // forwards the state to the presenter and reports the extra exposure
                            // code.
                            if (payProvider != null) {
                                payProvider.bindState(state);
                            }

                            // Clearing the pending fields makes each recorded payment produce at
                            // most one result report.
                            payVipInfo = null;
                            pendingProductId = null;
                            payPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        btnBgAnimView = findViewById(ViewIds.btn_bg);
        gjxAnimView = findViewById(ViewIds.gjx);

        ServiceManager.getService(EventReporter.class).reportEventWithLabel("VIP", "epvpu", "2.6.0");
    }

    /**
     * Queries coupons for a product type chosen by privilege count: 2 and 3 have their own
     * channel, and any other count uses the default. The callback then redraws the coupon
     * entrance. This runs from worker tasks, after setData and when a coupon countdown ends.
     */
    private void loadCoupons() {
        int productType = VipManager.getInstance().appInfo.getDefaultChannel();

        if (payProvider.getPrivilegeCount() == 2){
            productType = VipManager.getInstance().appInfo.getChannelForType2();
        }else if (payProvider.getPrivilegeCount() == 3){
            productType = VipManager.getInstance().appInfo.getChannelForType3();
        }

        // Only onCouponList does work. getErrorCode forwards the session's error code, and the
        // other callback methods are empty.
        CouponApi.queryCouponList(productType, new CouponListCallback() {

            @Override
            public int getErrorCode() {
                return payProvider.getErrorCode();
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onCouponList(int ret, CouponList list) {
                // A non-zero ret keeps whatever list was loaded before, so a failed reload leaves
                // the earlier coupons in use.
                if (ret == 0) {
                    couponProvider = list;
                }

                // The redraw is posted to the UI thread whatever ret is, because refreshCoupon
                // touches views.
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCoupon();
                    }
                });
            }
        });
    }

    /**
     * Builds the two animation compositions from the config's image source on the calling worker
     * thread, then applies and starts them on the UI thread. It returns early when there is no
     * config or its image source is missing or invalid.
     */
    private void loadAnimations() {
        if (showConfig == null || showConfig.getImageSource() == null || !showConfig.getImageSource().isValid()){
            return;
        }

        // Compositions are built only when neither exists yet; if either was built earlier, only
        // the replay is posted.
        if (btnBgComposition == null && gjxComposition == null) {
            InputStream btnBgInputSource = showConfig.getImageSource().getBtnBgStream();
            InputStream gjxInputSource = showConfig.getImageSource().getGjxStream();

            try {
                if (btnBgInputSource != null){
                    btnBgComposition = DoraemonComposition.Factory.fromInputStream(
                            VipManager.getInstance().getAppContext().getResources(), btnBgInputSource);
                    // Each stream is closed right after it is parsed. An IOException skips the UI
                    // post entirely and is only printed.
                    btnBgInputSource.close();
                }

                if (gjxInputSource != null){
                    gjxComposition = DoraemonComposition.Factory.fromInputStream(
                            VipManager.getInstance().getAppContext().getResources(), gjxInputSource);
                    gjxInputSource.close();
                }

                // setComposition runs on the UI thread because it touches views; playback itself
                // is delayed further inside playIntroAnimation.
                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gjxComposition != null){
                            gjxAnimView.setComposition(gjxComposition);
                        }

                        if (btnBgComposition != null){
                            btnBgAnimView.setComposition(btnBgComposition);
                        }

                        if (animEnabled) {
                            playIntroAnimation();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            UiThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (animEnabled) {
                        playIntroAnimation();
                    }
                }
            });
        }
    }

    /**
     * 加载产品数据
     */
    private synchronized void loadProducts() {
        // Queries products synchronously on the calling thread. The method is synchronized, so
        // overlapping calls from onResume, loadData, doResumeRunnable and the retry button run one
        // after another. The page count defaults to 3 and is replaced by the session's error code
        // when that is positive; for example, error code 5 queries with 5.
        int pageNum = 3;
        if (payProvider.getErrorCode() > 0) {
            pageNum = payProvider.getErrorCode();
        }

        if (showConfig.getListener() != null) {
            showConfig.getListener().onFailed();
        }

        List<ProductInfo> productInfoList = ProductQuery.queryProducts(payProvider.getPrivilegeCount(), pageNum);
        if (showConfig.getListener() != null) {
            showConfig.getListener().onLoaded(productInfoList);
        }

        // 筛选是否配置了groupid
        boolean configedGroupId = false;  //是否配置了groupId
        // VIP info is fetched only when at least one product has a non-empty groupId.
        for (ProductInfo productInfo : productInfoList) {
            if (!TextUtils.isEmpty(productInfo.groupId)) {
                configedGroupId = true;
                break;
            }
        }

        if (configedGroupId) {
            VIPInfo vipInfo;
            if (firstLoad) {
                vipInfo = VipInfoProvider.getVipInfo();
            } else {
                vipInfo = VipInfoProvider.getVipInfoDeprecated();
            }

            // Products whose groupId appears in the VIP's usedGroupIdList lose their groupId,
            // activity texts and actPrice. updateProduct then hides the activity description for
            // them.
            if (vipInfo != null && vipInfo.usedGroupIdList != null && vipInfo.usedGroupIdList != null
                    && vipInfo.usedGroupIdList.size() > 0) {
                for (ProductInfo productInfo : productInfoList) {
                    if (!TextUtils.isEmpty(productInfo.groupId) && vipInfo.usedGroupIdList.contains(productInfo.groupId)) {
                        productInfo.groupId = "";
                        productInfo.actDesc = "";
                        productInfo.actTitle = "";
                        productInfo.actPrice = 0;
                    }
                }
            }
        }

        // All view work from here runs on the UI thread. firstLoad is cleared on this worker
        // thread right after posting, not when the post runs.
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // Registers exposure detectors for the whole view and for the pay button, each
                // with the same 200 argument. Each detector reports its stat when its view becomes
                // fully visible.
                ProductSelectView.this.startDetection(new ExposureDetectView.ExposureListener() {
                    @Override
                    public void onFullVisible() {
                        int position = 0;

                        if (payProvider.getPrivilegeCount() == 3) {
                            position = 84384;
                        } else if (payProvider.getPrivilegeCount() == 2) {
                            position = 276294;
                        } else if (payProvider.getPrivilegeCount() == 1) {
                            position = 275569;
                        }

                        if (position != 0){
                            ArrayList<String> data = new ArrayList<>();
                            data.add(payProvider.getTitle());
                            data.add(VIPCenterPage.TAG);
                            StatHelper.reportParams(position, data);
                        }
                    }

                    @Override
                    public void onPartialVisible() {

                    }
                }, 200);

                // 按钮展示
                ProductSelectView.this.exposureView.startDetection(new ExposureDetectView.ExposureListener() {
                    @Override
                    public void onFullVisible() {
                        if (payProvider.getPrivilegeCount() == 1) {
                            StatHelper.reportExposure(84708);
                        } else if (payProvider.getPrivilegeCount() == 3) {
                            StatHelper.reportExposure(84695);
                        }
                    }

                    @Override
                    public void onPartialVisible() {

                    }
                }, 200);

                // A null or empty list shows the retry layout instead of the products and hides
                // the loading view.
                if (productInfoList != null && productInfoList.size() > 0) {
                    setData(productInfoList);
                } else {
                    mainView.setVisibility(GONE);
                    retryLayout.setVisibility(VISIBLE);
                    // Retry shows the loading view and reruns loadProducts on a worker thread. The
                    // listener is set again on each failure, replacing the previous one.
                    retryLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mainView.setVisibility(GONE);
                            loadingView.setVisibility(VISIBLE);
                            retryLayout.setVisibility(GONE);

                            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                                @Override
                                public void run() {
                                    loadProducts();
                                }
                            }, "retryLoad-loadingData");
                        }
                    });

                    loadingView.setVisibility(GONE);
                }

                ProductSelectView.this.requestFocus();
            }
        });

        firstLoad = false;
    }

    /**
     * Redraws the coupon entrance and the pay-button text for the selected product. It runs on the
     * UI thread, from item clicks, the coupon callback and dialog selections. Any running
     * countdown is cancelled first so it cannot overwrite the new text.
     */
    private void refreshCoupon() {
        if (couponCountDown != null) {
            couponCountDown.cancel();
        }
        final ProductInfo product = productAdapter.getSelectedItem();
        // With no coupon list yet, or no selection, the entrance is hidden and the button text is
        // left as updateProduct set it.
        if (couponProvider == null || product == null) {
            couponEntrance.setVisibility(View.GONE);
            return;
        }

        final List<CouponDiscount> coupons = couponProvider.filterCoupons(product);
        // Continuous products never show coupons, even when some match.
        if (coupons == null || coupons.size() <= 0 || product.isContinuous) {
            firstCoupon.setText("暂无可用优惠券");
            couponEntrance.setClickable(false);
            couponEntrance.setVisibility(View.GONE);
            return;
        }

        couponEntrance.setVisibility(View.VISIBLE);
        // Resolves the selected coupon. An absent key gives index 0, and a key present with a null
        // value gives -1 (no coupon). A stored coupon is looked up by couponCode, with the last
        // matching position winning; a code no longer in the list falls back to 0.
        CouponDiscount selectedCoupon = couponSelections.get(product.mProduct);
        int selectedIndex = 0;
        if (couponSelections.containsKey(product.mProduct) && selectedCoupon == null) {
            selectedIndex = -1;
        }

        if (selectedCoupon != null) {
            for (int index = 0; index < coupons.size(); ++index) {
                if (coupons.get(index).couponCode.equals(selectedCoupon.couponCode)) {
                    selectedIndex = index;
                }
            }
        }
        final int couponIndex = selectedIndex;

        // A selected coupon whose leastPrice exceeds the product price hides the entrance
        // altogether, for example leastPrice 50 against price 30.
        if (selectedIndex != -1 && !(coupons.get(selectedIndex).leastPrice <= product.price)) {
            couponEntrance.setVisibility(View.GONE);
            return;
        }

        // With no coupon chosen, placeholder texts are shown along with the product's normal
        // button text, using the same btnDoc fallback as updateProduct.
        if (selectedIndex == -1) {
            //不使用优惠券
            firstCouponTitle.setText("使用优惠券");
            firstCoupon.setText("暂未选择优惠券");
            firstCoupon.setTextColor(Color.parseColor("#80151515"));
            firstCouponIcon.setVisibility(View.GONE);
            if (TextUtils.isEmpty(product.btnDoc) || product.btnDoc.equals("null")) {
                payBtn.setText("点我立即开通");
            } else {
                payBtn.setText(product.btnDoc);
            }
        } else {
            //使用优惠券
            couponSelections.put(product.mProduct, coupons.get(selectedIndex));

            // The button shows the discounted price; for example, price 30 and amount 5 give
            // ProductAdapter.formatPrice(25.0). The times below are seconds since the epoch.
            double price = product.price - coupons.get(selectedIndex).amount;
            payBtn.setText("立即开通（支付" + ProductAdapter.formatPrice(price) + "元）");
            long now = System.currentTimeMillis() / 1000L;
            long expireTime = coupons.get(selectedIndex).expireTime;
            long remainTime = expireTime - now;
            // Title and expiry are shown only when the coupon expires within 7 days (604800
            // seconds) and has not yet expired. Otherwise just its title appears, in the neutral
            // colour.
            if (remainTime <= 24 * 60 * 60 * 7 && expireTime >= now) {//展示优惠券的文字和到期时间
                firstCouponIcon.setVisibility(View.VISIBLE);
                firstCouponTitle.setText(coupons.get(selectedIndex).title);
                firstCoupon.setTextColor(Color.parseColor("#FFFF4100"));
                // With under a day left, a one-second CountDownTimer shows a live HH:MM:SS.
                // Otherwise whole days are shown; for example, 200000 seconds gives 200000/86400 =
                // 2.
                if (remainTime < 24 * 60 * 60) {
                    // 不足一天，显示倒计时
                    couponCountDown = new CountDownTimer(remainTime * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            firstCoupon.setText(formatCountdown(millisUntilFinished / 1000) + "后失效");
                            firstCoupon.setTypeface(Typeface.MONOSPACE);
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends, coupons are reloaded on a worker thread.
                            // loadCoupons then posts refreshCoupon, which redraws from the new
                            // list.
                            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                                @Override
                                public void run() {
                                    loadCoupons();
                                }
                            }, "loadCoupon");
                        }
                    };

                    couponCountDown.start();
                } else {
                    firstCoupon.setText(remainTime / (24 * 60 * 60) + "天后失效");
                }
            } else {
                //未展示优惠券的文字和到期时间
                firstCoupon.setText(coupons.get(selectedIndex).title);
                firstCoupon.setTextColor(Color.parseColor("#80151515"));
                firstCouponTitle.setText("使用优惠券");
                firstCouponIcon.setVisibility(View.GONE);
            }
        }

        // The listener is replaced on every refresh, so it captures the current product, coupon
        // list and selected index.
        couponEntrance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new CouponListDialog((Activity) appContext, coupons, new CouponListDialog.CouponListener() {
                    @Override
                    public void onCouponSelected(CouponDiscount couponDiscount) {
                        // The choice is stored before refreshing, so refreshCoupon resolves it
                        // through couponSelections like any other choice.
                        couponSelections.put(product.mProduct, couponDiscount);
                        refreshCoupon();
                    }

                    @Override
                    public void close() {
                    }

                    @Override
                    public int getSourceType() {
                        return payProvider.getPrivilegeCount();
                    }

                    @Override
                    public String getPageId() {
                        return payProvider.getTitle();
                    }

                    @Override
                    public String getExtraId() {
                        return viewLocation;
                    }
                }, couponIndex).show();

                // Opening the dialog reports two stat codes for the current privilege count.
                ArrayList<String> stringList = new ArrayList<>();
                stringList.add(payProvider.getTitle());
                stringList.add(viewLocation);

                if (payProvider.getPrivilegeCount() == 2){
                    StatHelper.reportParams(276346, stringList);
                }else if (payProvider.getPrivilegeCount() == 1){
                    StatHelper.reportParams(275589, stringList);
                }else if (payProvider.getPrivilegeCount() == 3){
                    StatHelper.reportParams(84406, stringList);
                }

                ArrayList<String> statParams2 = new ArrayList<>();
                statParams2.add(payProvider.getTitle());
                statParams2.add(viewLocation);

                if (payProvider.getPrivilegeCount() == 2){
                    StatHelper.reportParams(276347, stringList);
                }else if (payProvider.getPrivilegeCount() == 1){
                    StatHelper.reportParams(275590, stringList);
                }else if (payProvider.getPrivilegeCount() == 3){
                    StatHelper.reportParams(84407, stringList);
                }

            }
        });

        // An exposure stat is reported on each refresh while this view is visible.
        if (getVisibility() == View.VISIBLE) {
            ArrayList<String> stringList = new ArrayList<>();
            stringList.add(payProvider.getTitle());
            stringList.add(viewLocation);

            if (payProvider.getPrivilegeCount() == 2){
                StatHelper.reportParams(276345,stringList);
            }else if (payProvider.getPrivilegeCount() == 1){
                StatHelper.reportParams(275588,stringList);
            }else if (payProvider.getPrivilegeCount() == 3){
                StatHelper.reportParams(84405,stringList);
            }
        }
    }

    /**
     * Applies a product to every per-product control: agreement text, channel selector, button
     * text, skin or animation, text colour and activity description. A null product only cancels
     * the countdown. showConfig must already be set, since its description may be read without a
     * null check.
     */
    private void updateProduct(ProductInfo product) {
        if (couponCountDown != null) {
            couponCountDown.cancel();
        }
        if (product == null){
            return;
        }
        // Copies the ids so the comparison below sees the previous selection; the first call
        // compares against the initial empty string.
        previousProductId = new String(currentProductId);
        currentProductId = new String(product.mProduct);

        // Switching to a different product unchecks the agreement, so consent is asked again;
        // re-applying the same product keeps the checkbox state.
        if (!currentProductId.equals(previousProductId)){
            dealCheckBox.setChecked(false);
        }

        // 按照是否自动续费展现不同协议文字
        if (product.isContinuous) {
            // 自动续费产品
            setLinkText(dealContent, "我已阅读并同意《自动续费说明》与《会员用户协议》", "《(.*?)》");
        } else {
            // setLinkText turns each bracketed title in this text into a separate clickable
            // agreement link.
            setLinkText(dealContent, "我已阅读并同意《会员用户协议》", "《(.*?)》");
        }

        // 支付渠道选择
        if (product.isContinuous) {
            // Auto-renew with month 1 offers both channels. With 3 or 12 only WeChat is
            // offered, and INVISIBLE keeps the QQ slot's space. Every other case hides the channel
            // selector.
            if (product.month == 1) {
                // The channel-selector stat is reported only in this month-1 case, where both
                // channels are offered.
                paySelectLayout.setVisibility(View.VISIBLE);
                qqPayArea.setVisibility(View.VISIBLE);

                ArrayList<String> stringList = new ArrayList<>();
                stringList.add(payProvider.getTitle());
                stringList.add(product.mProduct);
                stringList.add(viewLocation);

                if (payProvider.getPrivilegeCount() == 2){
                    StatHelper.reportParams(276311,stringList);
                }else if (payProvider.getPrivilegeCount() == 1){
                    StatHelper.reportParams(275580,stringList);
                }else if (payProvider.getPrivilegeCount() == 3){
                    StatHelper.reportParams(84397,stringList);
                }
            } else if (product.month == 3 || product.month == 12) {
                paySelectLayout.setVisibility(View.VISIBLE);
                qqPayArea.setVisibility(View.INVISIBLE);
            } else {
                paySelectLayout.setVisibility(View.GONE);
            }
        } else {
            paySelectLayout.setVisibility(View.GONE);
        }

        //按钮文案
        if (TextUtils.isEmpty(product.btnDoc) || product.btnDoc.equals("null")) {
            // This default is also used when btnDoc holds the literal text "null".
            payBtn.setText("点我立即开通");
        } else {
            payBtn.setText(product.btnDoc);
        }

        // 产品活动
        if (!TextUtils.isEmpty(product.btnSkin)) {
            // A product with a btnSkin replaces the animated button with a remote image. The
            // animations are hidden, the logo layout sizes the button, and the background is
            // cleared so only the image shows.
            skinBtnImage.setVisibility(View.VISIBLE);
            gjxAnimView.setVisibility(View.GONE);
            btnBgAnimView.setVisibility(View.GONE);
            applyLogoButtonLayout();

            openLayout.setBackgroundDrawable(null);
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(product.btnSkin)).resize(-1, -1).intoImageView(skinBtnImage);
        } else {
            // Without a skin the animations come back, and setShowConfig re-applies the config's
            // layout, colours and adapter style. It does nothing while showConfig is null.
            skinBtnImage.setVisibility(View.GONE);
            gjxAnimView.setVisibility(View.VISIBLE);
            btnBgAnimView.setVisibility(View.VISIBLE);

            setShowConfig(showConfig);
        }

        // Text colour precedence is the product's btnTextColor, then the config description, then
        // a fixed default. An unparsable product colour is caught, which leaves the previous
        // colour.
        if (!TextUtils.isEmpty(product.btnTextColor)) {
            try {
                payBtn.setTextColor(Color.parseColor(product.btnTextColor));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(showConfig.getDescription())) {
            payBtn.setTextColor(Color.parseColor(showConfig.getDescription()));
        } else {
            payBtn.setTextColor(Color.parseColor("#FF7F4108"));
        }

        // An actDesc emptied by the group-id filter in loadProducts ends up hidden here.
        if (!TextUtils.isEmpty(product.actDesc)) {
            actDescText.setText(product.actDesc);
            actDescText.setVisibility(VISIBLE);
        } else {
            actDescText.setVisibility(GONE);
        }
    }

    /**
     * Shows the animation views unless the selected product has a skin, rounds the button
     * background's corners by 2dp on API 21 and above, and plays both animations after 500 ms. A
     * selected product is expected, since btnSkin is read from it directly.
     */
    private void playIntroAnimation() {
        if (gjxComposition == null && btnBgComposition == null){
            animEnabled = true;
            return;
        }

        if (!TextUtils.isEmpty(productAdapter.getSelectedItem().btnSkin)) {
            gjxAnimView.setVisibility(View.GONE);
            btnBgAnimView.setVisibility(View.GONE);
        } else {
            gjxAnimView.setVisibility(View.VISIBLE);
            btnBgAnimView.setVisibility(View.VISIBLE);
        }

        // Outline clipping exists from API 21; below that the background is drawn unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnBgAnimView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.dp2px(appContext, 2));
                }
            });
            btnBgAnimView.setClipToOutline(true);
        }

        UiThreadRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gjxComposition != null){
                    gjxAnimView.playAnimation();
                }

                if (btnBgComposition != null){
                    btnBgAnimView.playAnimation();
                }

                // Marks the intro as played, so setData no longer calls loadAnimations.
                animPlayed = true;
            }
        }, 500);
    }

    /**
     * Button layout used when the config has a valid image source and the product has no skin: a
     * 59dp button and image, a 65dp container, no logo, and 9dp top padding for the content.
     */
    private void applyNoLogoButtonLayout() {
        openLayout.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) openLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.dp2px(appContext, 59);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) skinBtnImage.getLayoutParams();
        layoutParams2.height = DisplayUtils.dp2px(appContext, 59);

        appVipLogo.setVisibility(View.GONE);
        findViewById(ViewIds.btn_content).setPadding(0, DisplayUtils.dp2px(appContext, 9), 0, 0);

        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) findViewById(ViewIds.btn_container).getLayoutParams();
        layoutParams3.height = DisplayUtils.dp2px(appContext, 65);
    }

    /**
     * After measuring, passes the view's width to the adapter so item widths follow it. A zero
     * width, as before the first layout, is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        if (productAdapter != null && newWidth > 0) {
            productAdapter.updateItemWidth(newWidth);
        }
    }

    /**
     * Button layout used when the config has no valid image source or the product has a skin: a
     * 50dp button and image, a 56dp container, the logo shown and no padding. The config's
     * getPageNum is used as the background drawable id when positive.
     */
    private void applyLogoButtonLayout() {
        if (showConfig.getPageNum() > 0) {
            openLayout.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(showConfig.getPageNum()));
        } else {
            openLayout.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epviip_buttonback2));
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) openLayout.getLayoutParams();
        layoutParams.height = DisplayUtils.dp2px(appContext, 50);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) skinBtnImage.getLayoutParams();
        layoutParams2.height = DisplayUtils.dp2px(appContext, 50);

        appVipLogo.setVisibility(View.VISIBLE);
        findViewById(ViewIds.btn_content).setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) findViewById(ViewIds.btn_container).getLayoutParams();
        layoutParams3.height = DisplayUtils.dp2px(appContext, 56);
    }

    /**
     * Makes every substring matching regex a clickable AgreementLinkSpan that carries the matched
     * text, brackets included. The non-greedy group means two bracketed titles in one sentence
     * become two separate links.
     */
    private void setLinkText(TextView textView, String agreementText, String regex) {
        textView.setClickable(true);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString sp = new SpannableString(agreementText);
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(sp);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            sp.setSpan(new AgreementLinkSpan(m.group()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sp);
        // The final movement method is LinkClickFallbackMovement, which replaces the plain
        // LinkMovementMethod set above.
        textView.setMovementMethod(new LinkClickFallbackMovement());
    }

    /**
     * Reloads products on a worker thread unless the host reports the last resume as intercepted.
     * It then sends message 102 on every resume, so a pending payment result is checked each time
     * the page returns.
     */
    @Override
    public void onResume(boolean lastIntercept) {
        if (!lastIntercept) {
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    ProductSelectView.this.loadProducts();
                }
            }, "loadingData");
        }

        Message msg = Message.obtain(messageHandler, 102);
        msg.sendToTarget();
    }

    /**
     * Loads on the caller's thread; loadProducts is synchronized and posts its own UI work.
     */
    @Override
    public void doResumeRunnable() {
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Drops queued 101 and 102 messages and stops the handler thread. Anything thrown is printed
     * so destruction continues.
     */
    @Override
    public void onDestroy() {
        try {
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
                messageHandler.getLooper().quit();
            }
        } catch (Throwable rr) {
            rr.printStackTrace();
        }
    }

    /**
     * Both constructors run initView with the given context, which must be an Activity.
     */
    public ProductSelectView(Context context) {
        super(context);
        initView(context);
    }

    public ProductSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Empty or null locations are ignored, which keeps the previous value.
     */
    public void setViewLocation(String location) {
        if (!TextUtils.isEmpty(location)) {
            viewLocation = location;
            if (payFlow != null) {
                payFlow.cancelTask(location);
            }
        }
    }

    /**
     * Swaps the selected and unselected icons and text colours between the two channels according
     * to payWithWx.
     */
    private void updatePayChannelUi() {
        if (payWithWx) {
            wxPayIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_pay_wx_select));
            qqPayIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_pay_qq_unselect));
            wxPayTxt.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_wx_pay_select));
            qqPayTxt.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_pay_unselect));
        } else {
            wxPayIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_pay_wx_unselect));
            qqPayIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_pay_qq_select));
            wxPayTxt.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_pay_unselect));
            qqPayTxt.setTextColor(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_qq_pay_select));
        }
    }

    /**
     * Link span for one agreement title, drawn in a fixed colour without underline. On click it
     * forwards its bracketed text to the UI provider's link handler, if one is set, and then
     * reports a stat for each of the two known titles.
     */
    class AgreementLinkSpan extends ClickableSpan {
        private String linkText;
        private int linkColor = Color.parseColor("#1874FF");
        private boolean underlined = false;

        public AgreementLinkSpan(String linkText) {
            this.linkText = linkText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(underlined);
        }

        @Override
        public void onClick(View widget) {
            if (VipManager.getInstance().uiProvider.getLinkHandler() != null) {
                VipManager.getInstance().uiProvider.getLinkHandler().onLinkClick(linkText);
            }
            if (linkText.equals("《会员用户协议》")) {
                StatHelper.reportExposure(279202);
            } else if (linkText.equals("《自动续费说明》")) {
                StatHelper.reportExposure(279203);
            }
        }
    }

    /**
     * Lets taps outside any link still act as a click. When link handling does not consume an
     * ACTION_UP, the TextView's parent ViewGroup receives performClick.
     */
    public class LinkClickFallbackMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean superResult = super.onTouchEvent(widget, buffer, event);
            if (!superResult && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
            return superResult;
        }
    }

    /**
     * Public entry point that runs loadProducts on a worker thread.
     */
    public void loadData() {
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                ProductSelectView.this.loadProducts();
            }
        }, "loadingData");
    }

    /**
     * Fills the adapter and shows the selected product; a null or empty list leaves visibility
     * unchanged. Afterwards, coupons load on a worker thread, and animations load there too until
     * the intro has played.
     */
    public void setData(List<ProductInfo> productList) {
        if (productList != null && productList.size() > 0) {
            mainView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            retryLayout.setVisibility(GONE);
        }

        if (productAdapter != null) {
            productAdapter.setProducts(productList);
            updateProduct(productAdapter.getSelectedItem());

            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    loadCoupons();

                    if (!animPlayed) {
                        loadAnimations();
                    }
                }
            }, "loadCoupon");
        }
    }

    /**
     * Hiding this view dismisses the agreement tip so it does not stay on screen without its
     * checkbox.
     */
    @Override
    public void setVisibility(int visibility) {
        if (tipsPopup != null && visibility != View.VISIBLE) {
            tipsPopup.dismiss();
        }
        super.setVisibility(visibility);
    }

    public void setBtnVisible(int visible) {
        openLayout.setVisibility(visible);
    }

    /**
     * Runs on a worker thread. It reports the tap, then starts PrivilegeManager with the channel
     * name, the selected product, the session and at most one selected coupon. With no selection
     * it only registers the update listener.
     */
    public void startPay() {
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                // Registers a presenter listener that runs startPay again whenever the presenter
                // signals an update.
                payProvider.addListener(new PrivilegePresenter.Listener() {
                    @Override
                    public void onUpdate() {
                        ProductSelectView.this.startPay();
                    }
                });
                final ProductInfo product = productAdapter.getSelectedItem();
                if (product == null){
                    return;
                }

                ArrayList<String> data = new ArrayList<>();
                data.add(payProvider.getTitle());
                data.add(product.mProduct);
                data.add(viewLocation);

                if (payProvider.getPrivilegeCount() == 2){
                    StatHelper.reportParams(276300, data);
                }else if (payProvider.getPrivilegeCount() == 1){
                    StatHelper.reportParams(275571, data);
                    StatHelper.reportExposure(84709);
                }else if (payProvider.getPrivilegeCount() == 3){
                    StatHelper.reportParams(84386, data);
                    StatHelper.reportExposure(84696);
                }

                if (payFlow != null && payProvider != null) {
                    // A null or missing coupon choice sends an empty list, so payment proceeds
                    // without a coupon.
                    List<CouponDiscount> selectedCoupon = new ArrayList<>();
                    CouponDiscount couponDiscount = couponSelections.get(product.mProduct);
                    if (couponDiscount != null) {
                        selectedCoupon.add(couponDiscount);
                    }
                    // The channel name passed on is "wechat" when payWithWx is true, otherwise
                    // "mqq".
                    payFlow.start(payWithWx ? "wechat" : "mqq", product, payProvider, selectedCoupon);
                    payFlow.addListener(new PrivilegeManager.Listener() {
                        @Override
                        public void onDone() {
                            // Only continuous products trigger the before/after VIP comparison;
                            // message 101 records the product id and the current VIP info on the
                            // handler thread.
                            if (product.isContinuous) {
                                Message msg = Message.obtain(messageHandler, 101);
                                msg.obj = product.mProduct;
                                msg.sendToTarget();
                            }

                            // Fresh VIP info for the exposure choice in the session's bindState.
                            vipInfo = VipInfoProvider.getVipInfo();
                        }
                    });
                }
            }
        }, "clickBtn");
    }

    public TextView getPayBtn() {
        return payBtn;
    }

    /**
     * Applies a styling config; null is ignored. getProcessText sets the retry text, getIndex is a
     * logo drawable id, getStatus sets the text size, isLoaded makes the text bold and
     * getDescription is the fallback colour. The adapter receives the config last.
     */
    public void setShowConfig(final ProductConfig config) {
        if (config == null) {
            return;
        }

        showConfig = config;
        ProductInfo selectProduct = productAdapter.getSelectedItem();

        // The logo layout is chosen when the image source is missing or invalid or the selected
        // product has a skin; otherwise the no-logo layout is used.
        if (showConfig == null || showConfig.getImageSource() == null || !showConfig.getImageSource().isValid() ||
                (selectProduct != null && !TextUtils.isEmpty(selectProduct.btnSkin))) {
            applyLogoButtonLayout();
        } else {
            applyNoLogoButtonLayout();
        }

        if (config.getProcessText() != null) {
            ((TextView) retryLayout.findViewById(ViewIds.retry_load_default)).setText(config.getProcessText());
        }

        if (config.getIndex() != 0) {
            appVipLogo.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(config.getIndex()));
        }

        // status sets the button text size (pageNum is the button background, as in
        // applyLogoButtonLayout) and isLoaded makes the text bold.
        if (config.getStatus() > 0) {
            payBtn.setTextSize(config.getStatus());
        }

        if (config.isLoaded()) {
            payBtn.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (selectProduct != null && !TextUtils.isEmpty(selectProduct.btnTextColor)) {
            try {
                payBtn.setTextColor(Color.parseColor(selectProduct.btnTextColor));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(config.getDescription())) {
            payBtn.setTextColor(Color.parseColor(config.getDescription()));
        } else {
            payBtn.setTextColor(Color.parseColor("#FF7F4108"));
        }

        // A skinned product reloads its skin image after the layout is re-applied, with the
        // background cleared again.
        if (selectProduct != null && !TextUtils.isEmpty(selectProduct.btnSkin)) {
            applyLogoButtonLayout();

            openLayout.setBackgroundDrawable(null);
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(selectProduct.btnSkin)).resize(-1, -1).intoImageView(skinBtnImage);
        }

        productAdapter.setStyle(config);
    }

    public void setBtnTypeS(Typeface typeface) {
        payBtn.setTypeface(typeface);
    }

    /**
     * A zero resource id leaves the current logo unchanged.
     */
    public void setBtnLogo(int logo) {
        if (logo != 0) {
            appVipLogo.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(logo));
        }
    }

    /**
     * Wraps the host presenter in a PrivilegeSession that forwards most calls but adds view
     * behaviour. isShowing reports whether the agreement is checked, hide shows the agreement tip,
     * and bindState adds an exposure stat. The adapter receives the same session.
     */
    public void setPayListener(final PrivilegePresenter privilegeApi) {
        payProvider = new PrivilegeSession() {
            @Override
            public int getPrivilegeCount() {
                return privilegeApi.getPrivilegeCount();
            }

            @Override
            public String getTitle() {
                return privilegeApi.getTitle();
            }

            @Override
            public void addListener(PrivilegePresenter.Listener listener) {
                privilegeApi.addListener(listener);
            }

            @Override
            public boolean isShowing() {
                return dealCheckBox.isChecked();
            }

            @Override
            public void bindState(PrivilegeState state) {
                privilegeApi.bindState(state);

                // Only a success state (currentIndex 0) adds exposure. For count 3 the code
                // depends on the first sVipInfoList entry having a positive expireTime; for count
                // 1 it depends on vipInfo.isVip(). Missing vipInfo takes the second code in both
                // cases.
                if (state.currentIndex == 0){
                    if (payProvider.getPrivilegeCount() == 3) {
                        if (vipInfo != null && vipInfo.sVipInfoList != null && vipInfo.sVipInfoList.size() > 0
                                && vipInfo.sVipInfoList.get(0).expireTime > 0) {
                            StatHelper.reportExposure(84697);
                        } else {
                            StatHelper.reportExposure(84698);
                        }
                    } else if (payProvider.getPrivilegeCount() == 1) {
                        if (vipInfo != null && vipInfo.isVip()) {
                            StatHelper.reportExposure(84710);
                        } else {
                            StatHelper.reportExposure(84711);
                        }
                    }
                }
            }

            @Override
            public boolean isLoading() {
                return privilegeApi.isLoading();
            }

            @Override
            public String getMessage() {
                return privilegeApi.getMessage();
            }

            @Override
            public int getErrorCode() {
                return privilegeApi.getErrorCode();
            }

            @Override
            public void onSuccess() {
                privilegeApi.onSuccess();
            }

            @Override
            public void onFail() {
                privilegeApi.onFail();
            }

            @Override
            public void hide() {
                // The tip is shown only while this view is visible.
                if (getVisibility() != View.VISIBLE){
                    return;
                }

                LayoutInflater layoutInflater = LayoutInflater.from(VipManager.getInstance().resolveContext(appContext));
                final View view = layoutInflater.inflate(LayoutIds.epvip_deal_check_tips, null);
                TextView tipTextView = view.findViewById(ViewIds.deal_tips_text);
                tipTextView.setText("请勾选并阅读协议");

                 tipsPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // 设置好参数之后再show
                tipsPopup.setOutsideTouchable(true);
                tipsPopup.setFocusable(false);

                // measure(0, 0) passes UNSPECIFIED specs, giving the tip's natural size before it
                // is shown so its height can be used for placement.
                view.measure(0, 0);

                int popupWidth = view.getMeasuredWidth();
                int popupHeight = view.getMeasuredHeight();

                int[] location = new int[2];
                View tView = dealCheckBox;
                tView.getLocationInWindow(location);

                // Places the tip at the checkbox's x, lifted by the tip height plus 6dp. For
                // example, a checkbox at y 800 with a 60px tip and 6dp = 18px puts the tip at y
                // 722.
                tipsPopup.showAtLocation(dealCheckBox, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight - DisplayUtils.dp2px(appContext, 6));
                // Dismissal removes the layout listener added below; removeOnGlobalLayoutListener
                // requires API 16.
                tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ProductSelectView.this.getViewTreeObserver().removeOnGlobalLayoutListener(listenerWindow);
                        }
                    }
                });

                StatHelper.reportExposure(279204);
                ProductSelectView.this.getViewTreeObserver().addOnGlobalLayoutListener(listenerWindow);
            }

            @Override
            public void refresh() {
                privilegeApi.refresh();
            }

            @Override
            public void onCancel() {
                privilegeApi.onCancel();
            }
        };

        productAdapter.setListener(payProvider);
    }

}
