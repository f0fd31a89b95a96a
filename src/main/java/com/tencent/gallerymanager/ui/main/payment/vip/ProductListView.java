/*
 * Shows a two-column grid of VIP products with a coupon entry, an activity description and a wx/qq
 * pay-method row, and keeps all of them in step with the selected product. loadData uses the
 * products cached in SensorType, or runs loadProducts on a background task, which posts its result
 * to the UI thread. setData then applies the selected product and starts loadCoupons, whose
 * callback posts refreshCoupon. Tapping an item runs applyProduct, refreshPayType and
 * refreshCoupon in that order and notifies the ProductUpdateListener. vipType chooses the product
 * module, coupon channel and report event ids, so setVipType must be called before loadData.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import vip.info.VIPInfo;
import vip.info.VipInfoProvider;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleListener;
import com.tencent.ep.vipui.api.SkinManager;
import vip.coupon.CouponDiscount;
import vip.coupon.CouponList;
import vip.coupon.CouponListCallback;
import vip.coupon.CouponApi;
import vip.pay.core.VipManager;
import app.privilege.manager.PrivilegePresenter;
import app.product.ProductInfo;
import app.product.ProductQuery;
import com.tencent.ep.vipui.api.view.CouponListDialog;
import com.tencent.ep.vipui.api.view.ProductConfig;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.ResourceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListView extends LinearLayout implements LifecycleListener {

    private RecyclerView recyclerView;
    private FrameLayout retryLayout;
    private ProductAdapter productAdapter;
    private View loadingView;
    private Context context;
    private PrivilegePresenter payListener;
    private TextView actDescView;
    private LinearLayout couponEntrance;
    private TextView firstCouponTitle;
    private ImageView firstCouponIcon;
    private TextView firstCouponText;
    private ProductUpdateListener updateListener;
    //选择支付方式
    private RelativeLayout paySelectLayout;
    private LinearLayout wxPayLayout;
    private ImageView wxPayIcon;
    private TextView wxPayText;
    private LinearLayout qqPayLayout;
    private ImageView qqPayIcon;
    private TextView qqPayText;
    private ProductConfig showConfig;

    /**
     * Pay method currently highlighted, where true means the wx option; it is reset to true on
     * every item tap.
     */
    private boolean isWxPaySelected = true;
    /**
     * Zero selects product module 1 and the first set of report ids, and any other value selects
     * module 3; loadCoupons uses the type-3 channel only when the value is exactly 1.
     */
    private int vipType = 0;
    /**
     * Product last passed to onProductSelected, compared by reference to decide isProductChange.
     */
    private ProductInfo lastSelectedProduct;
    /**
     * Last coupon list returned with result code 0; a failed query leaves it in place.
     */
    private CouponList couponSource;
    /**
     * True only until the first loadProducts call has posted its result; it decides which VIP info
     * getter is read.
     */
    private boolean isFirstLoad = true;
    /**
     * Coupon chosen per product, keyed by mProduct. A key present with a null value makes
     * refreshCoupon show the "no coupon chosen" state instead of falling back to the first coupon.
     */
    private Map<String, CouponDiscount> selectedCoupons = new HashMap<>();
    /**
     * Set by applyProduct for auto-renew products with signWay 3 or 12; read by getErrorCode in
     * the coupon query.
     */
    private boolean isSpecialProduct = false;
    /**
     * Countdown for a coupon in its last day. Every path that creates one cancels the previous one
     * first, so at most one is active.
     */
    private CountDownTimer countDownTimer;


    /**
     * All three constructors end in initView, so the views, pay click handlers and adapter exist
     * before any setter runs.
     */
    public ProductListView(Context context) {
        super(context);
        initView(context);
    }

    public ProductListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs on a background task, from loadData or the retry button, and is synchronized so two
     * loads cannot overlap. All view changes go through UiThreadRunner.post.
     */
    private synchronized void loadProducts() {
        // vipType 0 gives module 1, otherwise module 3. The list size is 3 unless payListener
        // reports a positive code; for example, a code of 6 asks for 6 products.
        int moudle = 3;
        int listSize = 3;
        if (payListener != null && payListener.getErrorCode() > 0) {
            listSize = payListener.getErrorCode();
        }
        if (vipType == 0) {
            moudle = 1;
        }

        // The config listener gets onFailed before the query and onLoaded with the result after
        // it.
        if (showConfig != null && showConfig.getListener() != null) {
            showConfig.getListener().onFailed();
        }
        final List<ProductInfo> products = ProductQuery.queryProducts(moudle, listSize);
        // The result is cached under its module, so a later loadData can skip the query.
        SensorType.getInstance().putProducts(moudle, products);
        if (showConfig != null && showConfig.getListener() != null) {
            showConfig.getListener().onLoaded(products);
        }
        //清除配置中已记录的标签
        boolean needClearBadge = false;
        // The used-group check runs only when at least one product carries a group id.
        for (ProductInfo product : products) {
            if (!TextUtils.isEmpty(product.groupId)) {
                needClearBadge = true;
                break;
            }
        }
        if (needClearBadge) {
            VIPInfo config;
            // The first load reads getVipInfo, and later loads read getVipInfoDeprecated.
            if (isFirstLoad) {
                config = VipInfoProvider.getVipInfo();
            } else {
                config = VipInfoProvider.getVipInfoDeprecated();
            }
            if (config != null && config.usedGroupIdList != null && config.usedGroupIdList.size() > 0) {
                for (ProductInfo product : products) {
                    if (TextUtils.isEmpty(product.groupId)) {
                        continue;
                    }
                    // A product whose group id is already in usedGroupIdList loses its group id,
                    // activity texts and activity price, so it shows as a plain product.
                    if (config.usedGroupIdList.contains(product.groupId)) {
                        product.groupId = "";
                        product.actDesc = "";
                        product.actTitle = "";
                        product.actPrice = 0;
                    }
                }
            }
        }
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty list goes to setData; a null or empty list replaces the loading view
                // with the retry layout.
                if (products != null && products.size() > 0) {
                    setData(products);
                } else {
                    recyclerView.setVisibility(GONE);
                    retryLayout.setVisibility(VISIBLE);
                    retryLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry shows the loading view again and reruns loadProducts in the
                            // background; if that result is also empty, this same handler is
                            // installed again.
                            recyclerView.setVisibility(GONE);
                            loadingView.setVisibility(VISIBLE);
                            retryLayout.setVisibility(GONE);
                            ServiceManager.getService(ThreadManager.class).
                                    addUrgentTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadProducts();
                                        }
                                    }, "retryLoad-loadingData");
                        }
                    });
                    loadingView.setVisibility(GONE);
                }
                requestFocus();
            }
        });

        // Cleared right after the UI update is posted, before it runs, so a retry uses the
        // deprecated getter.
        isFirstLoad = false;

    }


    /**
     * Rebuilds the coupon entry for the adapter's selected product, using couponSource and
     * selectedCoupons. The entry is hidden when there is no source or no product, when no coupon
     * matches, or when the product is auto-renew.
     */
    private void refreshCoupon() {
        //停止上一次刷新启动的倒计时
        if (countDownTimer != null) {
            // Without this, an older timer would keep writing its countdown into the shared
            // firstCouponText.
            countDownTimer.cancel();
        }
        final ProductInfo product = productAdapter.getSelectedProduct();

        final CouponList source = couponSource;
        if (source != null && product != null) {
            // filterCoupons returns the coupons that apply to this product; its order sets the
            // indexes used below and passed to the dialog.
            final List<CouponDiscount> coupons = source.filterCoupons(product);
            if (coupons != null && coupons.size() > 0 && !product.isAutoRenew) {
                couponEntrance.setVisibility(VISIBLE);
                CouponDiscount selectedCoupon = selectedCoupons.get(product.mProduct);
                // The index defaults to 0, the first coupon, when nothing is stored for this
                // product; a stored null gives -1.
                int selectedIndex = 0;

                if (selectedCoupons.containsKey(product.mProduct) && selectedCoupon == null) {
                    selectedIndex = -1;
                }

                if (selectedCoupon != null) {
                    // Matches the stored coupon by couponCode. If no code matches, the index stays
                    // 0; if several codes match, the last one wins.
                    for (int i = 0; i < coupons.size(); i++) {
                        if (coupons.get(i).couponCode.equals(selectedCoupon.couponCode)) {
                            selectedIndex = i;
                        }
                    }
                }
                // If the chosen coupon needs a higher minimum than the product price, for example
                // leastPrice 3000 against price 2000, the whole entry is hidden.
                if (selectedIndex != -1 && coupons.get(selectedIndex).leastPrice > product.price) {
                    couponEntrance.setVisibility(GONE);
                } else {
                    if (selectedIndex == -1) {
                        this.firstCouponTitle.setText("使用优惠券");
                        this.firstCouponText.setText("暂未选择优惠券");
                        this.firstCouponText.setTextColor(Color.parseColor("#80151515"));
                        this.firstCouponIcon.setVisibility(GONE);
                    } else {
                        // Stores the resolved coupon, so a default index of 0 becomes an explicit
                        // choice on later refreshes.
                        selectedCoupons.put(product.mProduct, coupons.get(selectedIndex));
                        // Both values are in seconds: currentTimeMillis is divided by 1000 before
                        // it is compared with expireTime.
                        long currentTime = System.currentTimeMillis() / 1000;
                        long couponTime = coupons.get(selectedIndex).expireTime;
                        long timeLength = couponTime - currentTime;
                        //优惠券到期时间大于当前小于一周
                        if (timeLength <= 604800 && couponTime >= currentTime) {
                            firstCouponIcon.setVisibility(VISIBLE);
                            firstCouponTitle.setText(coupons.get(selectedIndex).title);
                            firstCouponText.setTextColor(Color.parseColor("#FFFF4100"));
                            // With under 86400 seconds left, a one-second timer shows HH:MM:SS.
                            // Otherwise whole days are shown; for example, 200000 seconds gives
                            // 200000 / 86400 = 2, so the text reads "2天后失效".
                            if (timeLength < 86400) {
                                // The timer length is converted to milliseconds. When it ends,
                                // onFinish queries coupons again in the background, and that
                                // callback posts refreshCoupon to rebuild the entry from the new
                                // list.
                                countDownTimer = new CountDownTimer(timeLength * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        ProductListView.this.firstCouponText.setText
                                                (formatCountdown(millisUntilFinished / 1000) + "后失效");
                                        ProductListView.this.firstCouponText.setTypeface(Typeface.MONOSPACE);
                                    }

                                    @Override
                                    public void onFinish() {
                                        ServiceManager.getService(ThreadManager.class).
                                                addUrgentTask(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadCoupons();
                                                    }
                                                }, "loadCoupon");
                                    }
                                }.start();
                            } else {
                                firstCouponText.setText(timeLength / 86400 + "天后失效");
                            }
                        } else {
                            // Coupons outside the one-week window, including ones already past
                            // expireTime, show their title in the muted colour under the generic
                            // heading.
                            this.firstCouponText.setText(coupons.get(selectedIndex).title);
                            this.firstCouponText.setTextColor(Color.parseColor("#80151515"));
                            this.firstCouponTitle.setText("使用优惠券");
                            this.firstCouponIcon.setVisibility(GONE);
                        }
                    }

                    // Captured by the click handler and passed to the dialog as its initial
                    // selection.
                    final int finalSelectedIndex = selectedIndex;
                    couponEntrance.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Requires the context given to the constructor to be an Activity.
                            new CouponListDialog((Activity) ProductListView.this.context, coupons,
                                    new CouponListDialog.CouponListener() {
                                        @Override
                                        public String getPageId() {
                                            return "null";
                                        }


                                        @Override
                                        public int getSourceType() {
                                            // Source type 1 for vipType 0, otherwise 3, matching
                                            // the product module choice.
                                            return vipType == 0 ? 1 : 3;
                                        }

                                        @Override
                                        public void onCouponSelected(CouponDiscount coupon) {
                                            // Stores the choice for this product and rebuilds the
                                            // entry, which also restarts the countdown for the new
                                            // coupon.
                                            selectedCoupons.put(product.mProduct, coupon);
                                            refreshCoupon();
                                        }

                                        @Override
                                        public void close() {

                                        }

                                        @Override
                                        public String getExtraId() {
                                            return "null";
                                        }
                                    }, finalSelectedIndex).show();
                            // One click sends two report events. The args list is formatted by
                            // ArrayList.toString, giving "[null, null]".
                            List<String> args = new ArrayList<>();
                            args.add("null");
                            args.add("null");
                            if (vipType == 0) {
                                ReportFacade.report(275589, args.toString());
                            } else {
                                ReportFacade.report(84406, args.toString());
                            }
                            List<String> statAargs = new ArrayList<>();
                            statAargs.add("null");
                            statAargs.add("null");
                            if (vipType == 0) {
                                ReportFacade.report(275590, statAargs.toString());
                            } else {
                                ReportFacade.report(84407, statAargs.toString());
                            }
                        }
                    });
                    // The exposure event is reported only while this view is visible.
                    if (getVisibility() == VISIBLE) {
                        List<String> staArgs = new ArrayList<>();
                        staArgs.add("null");
                        staArgs.add("null");
                        if (vipType == 0) {
                            ReportFacade.report(275588, staArgs.toString());
                        } else {
                            ReportFacade.report(84405, staArgs.toString());
                        }
                    }
                }
            } else {
                // The text is set before the entry is hidden and made unclickable.
                this.firstCouponText.setText("暂无可用优惠券");
                this.couponEntrance.setClickable(false);
                couponEntrance.setVisibility(GONE);
            }
        } else {
            couponEntrance.setVisibility(GONE);
        }


    }

    /**
     * Sets the pay-method row and the activity text for the given product. The countdown is
     * cancelled first because it belongs to the previously shown coupon; a null product stops
     * right after that.
     */
    private void applyProduct(final ProductInfo product) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (product == null) {
            return;
        }

        // Auto-renew products with signWay 1 show both pay options and report an exposure event
        // that carries the product id.
        if (product.isAutoRenew && product.signWay == 1) {
            isSpecialProduct = false;
            paySelectLayout.setVisibility(VISIBLE);
            qqPayLayout.setVisibility(VISIBLE);
            List<String> args = new ArrayList<>();
            args.add("null");
            args.add(product.mProduct);
            args.add("null");
            if (vipType == 0) {
                ReportFacade.report(275580, args.toString());
            } else {
                ReportFacade.report(84397, args.toString());
            }
        } else if (product.isAutoRenew && (product.signWay == 3 || product.signWay == 12)) {
            paySelectLayout.setVisibility(VISIBLE);
            qqPayLayout.setVisibility(INVISIBLE);
            isSpecialProduct = true;
        } else {
            // All other products hide the row with INVISIBLE, so the layout height does not
            // change.
            isSpecialProduct = false;
            paySelectLayout.setVisibility(INVISIBLE);
        }

        // The activity text is shown only when non-empty; otherwise GONE removes its space.
        if (!TextUtils.isEmpty(product.actDesc)) {
            actDescView.setText(product.actDesc);
            actDescView.setVisibility(VISIBLE);
        } else {
            actDescView.setVisibility(GONE);
        }


    }

    /**
     * Notifies updateListener first, then swaps the selected and unselected icons and text
     * colours, all read from SkinManager's app context resources. The call from initView runs
     * before any listener can be set, so only the visuals change there.
     */
    private void refreshPayType() {
        if (updateListener != null) {
            updateListener.onPayTypeChanged(isWxPaySelected);
        }
        if (isWxPaySelected) {
            wxPayIcon.setImageDrawable(SkinManager.getInstance()
                    .getAppContext()
                    .getResources()
                    .getDrawable(R.drawable.epvip_pay_wx_select));

            qqPayIcon.setImageDrawable(SkinManager.getInstance()
                    .getAppContext()
                    .getResources()
                    .getDrawable(R.drawable.epvip_pay_qq_unselect));
            wxPayText.setTextColor(SkinManager.getInstance().getAppContext().getResources().getColor(R.color.epvip_wx_pay_select));
            qqPayText.setTextColor(SkinManager.getInstance().getAppContext().getResources().getColor(R.color.epvip_pay_unselect));
        } else {
            wxPayIcon.setImageDrawable(SkinManager.getInstance()
                    .getAppContext()
                    .getResources()
                    .getDrawable(R.drawable.epvip_pay_wx_unselect));

            qqPayIcon.setImageDrawable(SkinManager.getInstance()
                    .getAppContext()
                    .getResources()
                    .getDrawable(R.drawable.epvip_pay_qq_select));
            wxPayText.setTextColor(SkinManager.getInstance().getAppContext().getResources().getColor(R.color.epvip_pay_unselect));
            qqPayText.setTextColor(SkinManager.getInstance().getAppContext().getResources().getColor(R.color.epvip_qq_pay_select));
        }
    }

    /**
     * Each option sets isWxPaySelected, redraws through refreshPayType and, when a product is
     * selected, reports an event with its id. Both options use the same event ids and differ only
     * in the "wx" or "qq" argument.
     */
    private void bindPayClicks() {
        wxPayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isWxPaySelected = true;
                refreshPayType();
                final ProductInfo product = productAdapter.getSelectedProduct();
                if (product != null) {
                    List<String> args = new ArrayList<>();
                    args.add("null");
                    args.add(product.mProduct);
                    args.add("wx");
                    args.add("null");
                    if (vipType == 0) {
                        ReportFacade.report(275581, args.toString());
                    } else {
                        ReportFacade.report(84398, args.toString());
                    }
                }


            }
        });
        qqPayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isWxPaySelected = false;
                refreshPayType();
                final ProductInfo product = productAdapter.getSelectedProduct();
                if (product != null) {
                    List<String> args = new ArrayList<>();
                    args.add("null");
                    args.add(product.mProduct);
                    args.add("qq");
                    args.add("null");
                    if (vipType == 0) {
                        ReportFacade.report(275581, args.toString());
                    } else {
                        ReportFacade.report(84398, args.toString());
                    }
                }
            }
        });
    }

    /**
     * Splits a number of seconds into two-digit hours, minutes and seconds; for example, 3725
     * gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours are not wrapped at 24, but the only caller
     * passes less than 86400 seconds.
     */
    private String formatCountdown(long second) {

        DecimalFormat dFormat = new DecimalFormat("00");
        int hour = (int) (second / 3600);
        int minute = (int) ((second % 3600) / 60);
        int sec = (int) (second % 60);
        StringBuilder output = new StringBuilder();
        output.append(dFormat.format(hour));
        output.append(":");
        output.append(dFormat.format(minute));
        output.append(":");
        output.append(dFormat.format(sec));
        return output.toString();
    }

    /**
     * Inflates the layout through SkinManager's wrapped context without a parent, then adds it as
     * this view's only child.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(SkinManager.getInstance().wrapContext(context));
        View root = inflater.inflate(R.layout.my_epvip_center_product_list_view, null);
        addView(root);
        recyclerView = (RecyclerView) root.findViewById(R.id.product_select_list_recyclerview);
        loadingView = root.findViewById(R.id.loading);
        retryLayout = (FrameLayout) root.findViewById(R.id.retry_load);
        recyclerView.setVisibility(GONE);
        retryLayout.setVisibility(GONE);
        actDescView = (TextView) root.findViewById(R.id.product_act_desc);

        // These lookups go through this view rather than root, which finds them because root has
        // just been added as a child.
        firstCouponText = (TextView) findViewById(R.id.first_coupon);
        firstCouponTitle = (TextView) findViewById(R.id.first_coupon_title);
        firstCouponIcon = (ImageView) findViewById(R.id.first_coupon_icon);
        couponEntrance = (LinearLayout) findViewById(R.id.coupon_entrance);


        //支付方式
        paySelectLayout = (RelativeLayout) root.findViewById(R.id.pay_select_layout);
        wxPayLayout = (LinearLayout) root.findViewById(R.id.wx_pay);
        wxPayIcon = (ImageView) root.findViewById(R.id.wx_pay_icon);
        wxPayText = (TextView) root.findViewById(R.id.wx_pay_txt);
        qqPayLayout = (LinearLayout) root.findViewById(R.id.qq_pay);
        qqPayIcon = (ImageView) root.findViewById(R.id.qq_pay_icon);
        qqPayText = (TextView) root.findViewById(R.id.qq_pay_txt);

        // Draws the default wx selection; it has to run after the pay views are found and before
        // the click handlers and adapter are set up.
        refreshPayType();

        bindPayClicks();

        initAdapter();
    }

    private void initAdapter() {
        // Handles an item tap: it marks the position, then updates the pay row, listener, pay
        // visuals and coupon entry for the new selection.
        productAdapter = new ProductAdapter(context, new ProductAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                productAdapter.setSelectedPosition(position);
                ProductInfo product = productAdapter.getSelectedProduct();

                if (product != null) {

                    // Each tap resets the pay method to wx before applyProduct and refreshPayType
                    // redraw the row.
                    isWxPaySelected = true;
                    applyProduct(product);
                    if (updateListener != null) {
                        // isProductChange compares references. lastSelectedProduct is updated only
                        // when a listener is set.
                        updateListener.onProductSelected(product, lastSelectedProduct != product);
                        lastSelectedProduct = product;
                    }
                    refreshPayType();
                    refreshCoupon();

                    int eventId = vipType == 0 ? 275570 : 84385;
                    if (eventId != 0) {
                        List<String> args = new ArrayList<>();
                        args.add("null");
                        args.add(product.mProduct);
                        args.add("null");
                        ReportFacade.report(eventId, args.toString());
                    }
                }
            }
        });
        recyclerView.setAdapter(productAdapter);
        // Two-column grid with 10 dp spacing and no overscroll effect.
        final NCGridLayoutManager layoutManager = new NCGridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(false, ResourceUtils.dpToPx(10), true));
        // Seeded from the adapter's selection before any data has been set.
        lastSelectedProduct=productAdapter.getSelectedProduct();
    }


    /**
     * Queries the coupon list for a channel: the type-3 channel when vipType is 1, otherwise the
     * default channel.
     */
    private void loadCoupons() {
        int sceneType;
        final int pageType = VipManager.getInstance().appInfo.getDefaultChannel();
        if (vipType == 1) {
            sceneType = VipManager.getInstance().appInfo.getChannelForType3();
        } else {
            sceneType = pageType;
        }
        CouponApi.queryCouponList(sceneType, new CouponListCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCouponList(int resultCode, final CouponList source) {
                // Only result code 0 replaces couponSource, but the refresh is posted either way,
                // so a failed query redraws from the previous list.
                if (resultCode == 0) {
                    couponSource = source;
                }

                UiThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCoupon();
                    }
                });
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public int getErrorCode() {
                // For a special product, returns 2 when wx is selected and 1 for qq; for any other
                // product, returns 3.
                if (isSpecialProduct) {
                    return isWxPaySelected ? 2 : 1;
                } else {
                    return 3;
                }
            }
        });
    }

    /**
     * Public entry point for filling the list. A cached list for module 1 or 3 goes straight to
     * setData on the calling thread, which changes views directly; otherwise loadProducts runs as
     * an urgent background task.
     */
    public void loadData() {
        List<ProductInfo> data;
        if (vipType == 0) {
            data = SensorType.getInstance().getProducts(1);
        } else {
            data = SensorType.getInstance().getProducts(3);
        }
        if (data != null && data.size() != 0) {
            setData(data);
        } else {
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    loadProducts();
                }
            }, "loadingData");
        }
    }

    public ProductInfo getSelectProductInfo() {
        return productAdapter.getSelectedProduct();
    }

    /**
     * An empty or null list leaves the current loading or retry state alone but is still handed to
     * the adapter.
     */
    public void setData(List<ProductInfo> productInfos) {
        if (productInfos != null && productInfos.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            retryLayout.setVisibility(GONE);
        }
        if (productAdapter != null) {
            // vipType is passed along with the list; after that, the listener is told the data
            // arrived.
            productAdapter.setData(productInfos, vipType);
            if (updateListener != null) {
                updateListener.onDataLoaded();
            }
            // Applies the adapter's selected product before the coupon query; loadCoupons then
            // ends in a posted refreshCoupon.
            applyProduct(productAdapter.getSelectedProduct());
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    loadCoupons();
                }
            }, "loadCoupon");
        }

    }

    public void setOnUpdateUIListener(ProductUpdateListener listener) {
        updateListener = listener;
    }


    /**
     * A null argument is ignored and keeps the previous presenter. It must be set before
     * loadProducts runs to affect the list size.
     */
    public void setPayListener(PrivilegePresenter listener) {
        if (listener == null) {
            return;
        }
        payListener = listener;
    }

    /**
     * A null config is ignored. When processText is present, it replaces the text in the retry
     * layout.
     */
    public void setShowConfig(ProductConfig config) {
        if (config == null) {
            return;
        }
        showConfig = config;
        if (config.getProcessText() != null) {
            TextView tip = (TextView) retryLayout.findViewById(R.id.retry_load_default);
            tip.setText(config.getProcessText());
        }
    }


    /**
     * Only stores the value and does not reload anything, so it must be called before loadData.
     */
    public void setVipType(int vipType) {
        this.vipType = vipType;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(boolean isBackToForegroundMode) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Cancelling here keeps a running countdown from firing loadCoupons after the host is
     * destroyed; the other lifecycle callbacks do nothing.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void doResumeRunnable() {

    }

    /**
     * Callbacks for the host. onProductSelected fires on each item tap, with isProductChange set
     * when the product reference differs. onPayTypeChanged fires on every refreshPayType call.
     * onDataLoaded fires each time setData passes a list to the adapter.
     */
    interface ProductUpdateListener {
        void onProductSelected(ProductInfo product, boolean isProductChange);

        void onPayTypeChanged(boolean isWxPayType);

        void onDataLoaded();
    }


}
