/*
 * Builds one pager page for a single type, with three parts: a two-column grid of benefit cards,
 * blank tap rows for the comparison image, and a product list. Product list events (data loaded,
 * product picked, payment type changed) are passed on to a BottomButtonUpdateListener. Any benefit
 * tap opens one BenefitDetailPage dialog that is reused across taps. loadData starts inside the
 * constructor, but the listener is set only afterwards, so events arriving before that are dropped
 * by the null checks. A non-null benefit passed to the constructor opens that benefit's dialog
 * during construction.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.ep.vipui.api.page.PayConfig;
import com.tencent.ep.vipui.api.view.ProductConfig;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.ep.vipui.api.SkinManager;
import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * payConfig must be non-null at construction, since initView reads its products straight away.
 */
public class VipCenterDetailViewItem extends LinearLayout {
    private Activity activity;
    private int vipType;
    // 高层保存这一个配置
    private PayConfig payConfig;

    private LinearLayout checkMoreLayout;
    private VipCenterDetailPage.BenefitCardAdapter benefitCardAdapter;

    private RecyclerView privilegeList;

    private ImageView comparisonImage;
    private RecyclerView comparisonRecycler;
    private VipCenterDetailPage.BenefitNameAdapter benefitNameAdapter;

    private ProductListView productListView;

    private String defaultBenefit;
    private BenefitDetailPage benefitDetailPage;

    /**
     * Null until setUpdateBottomButtonViewUIListener is called. Every forwarded event checks it
     * first.
     */
    private BottomButtonUpdateListener updateListener;
    private ScrollView scrollView;


    public VipCenterDetailViewItem(Activity activity, int vipType, PayConfig payConfig, String benefit) {
        super(activity);
        this.vipType = vipType;
        this.payConfig = payConfig;
        this.defaultBenefit = benefit;
        initView(activity);
    }

    private void bindCheckMoreClick() {
        checkMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBenefitDetail("云空间");
            }
        });
    }

    /**
     * The pay listener and vipType go to the product list before loadData. The default benefit
     * dialog is shown last, after the lists are set up.
     */
    private void initView(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(SkinManager.getInstance().wrapContext(activity)).inflate(R.layout.my_epvip_center_detail_view_item, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        // 权限列表
        privilegeList = view.findViewById(R.id.vip_center_all_privilege);
        // 查看更多
        checkMoreLayout = (LinearLayout) view.findViewById(R.id.benefit_list_check_more);
        // 权益对比列表
        comparisonImage = (ImageView) view.findViewById(R.id.equity_comparison_image);
        comparisonRecycler = (RecyclerView) view.findViewById(R.id.equity_comparison_recycler);
        // 价格列表
        productListView = (ProductListView) view.findViewById(R.id.product_list_view);
        // Type 0 pays through getPrimaryProduct and type 1 through getExtraProduct, matching the
        // pager's bottom button.
        if (vipType == 0) {
            productListView.setPayListener(payConfig.getPrimaryProduct());
        } else {
            productListView.setPayListener(payConfig.getExtraProduct());
        }
        productListView.setVipType(vipType);
        productListView.loadData();
        productListView.setOnUpdateUIListener(new ProductListView.ProductUpdateListener() {
            @Override
            public void onDataLoaded() {
                if (updateListener == null) {
                    return;
                }
                updateListener.onUIUpdated();
            }

            @Override
            public void onProductSelected(ProductInfo info, boolean isTypeChanged) {
                if (updateListener == null) {
                    return;
                }
                updateListener.onProductInfoChanged(info, isTypeChanged);
            }

            @Override
            public void onPayTypeChanged(boolean isWeChatSelected) {
                if (updateListener == null) {
                    return;
                }
                updateListener.onWxSelectChanged(isWeChatSelected);
            }
        });
        bindCheckMoreClick();
        setupLists();
        if (defaultBenefit != null) {
            showBenefitDetail(defaultBenefit);
        }
    }

    /**
     * The card grid is filled at once. The comparison rows are built in a posted runnable because
     * the image height is known only after layout, and until then comparisonRecycler has no
     * adapter.
     */
    private void setupLists() {
        benefitCardAdapter = new VipCenterDetailPage.BenefitCardAdapter(activity, new VipCenterDetailPage.BenefitCardAdapter.OnCardClickListener() {
            @Override
            public void onItemClick(String listName) {
                showBenefitDetail(listName);
                ReportFacade.reportWithValue(85357, listName);
            }
        });
        privilegeList.setAdapter(benefitCardAdapter);

        NCGridLayoutManager layoutManager = new NCGridLayoutManager(activity, 2);
        privilegeList.setLayoutManager(layoutManager);
        privilegeList.setHasFixedSize(true);
        privilegeList.setOverScrollMode(OVER_SCROLL_NEVER);
        privilegeList.addItemDecoration(new GridSpacingDecoration3(false, ResourceUtils.dip2px(7.0F), true));

        populateBenefits();

        comparisonImage.post(new Runnable() {
            @Override
            public void run() {
                // the comparison image holds 13 rows, one per benefit name
                int itemHeight = comparisonImage.getHeight() / 13;
                benefitNameAdapter = new VipCenterDetailPage.BenefitNameAdapter(activity, itemHeight, new VipCenterDetailPage.BenefitNameAdapter.OnNameClickListener() {
                    @Override
                    public void onItemClick(String listName) {
                        // The empty-string first row opens nothing and is not reported.
                        if (listName.equals("")) {
                            return;
                        }
                        showBenefitDetail(listName);
                        ReportFacade.reportWithValue(85358, listName);
                    }

                });
                comparisonRecycler.setAdapter(benefitNameAdapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                comparisonRecycler.setLayoutManager(layoutManager);
                comparisonRecycler.setHasFixedSize(true);
                comparisonRecycler.setOverScrollMode(OVER_SCROLL_NEVER);
            }
        });

    }

    /**
     * Creates the dialog once and reuses it. Each call sets the benefit, the config and both
     * listeners again before show, so the dialog matches the latest tap.
     */
    private void showBenefitDetail(String benefitName) {
        if (benefitDetailPage == null) {
            benefitDetailPage = new BenefitDetailPage(activity);
        }
        benefitDetailPage.setDefaultBenefit(benefitName);
        benefitDetailPage.setPayConfig(payConfig);
        benefitDetailPage.setOnOpenButtonClickListener(new BenefitDetailPage.OnOpenButtonClickListener() {
            @Override
            public void onClick() {
                if (scrollView == null || productListView == null) {
                    return;
                }
                // Posted so the scroll runs after any pending layout. It scrolls to y equal to the
                // product list's measured height plus 50 pixels.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int productViewBottom = productListView.getMeasuredHeight();
                        scrollView.scrollTo(0, productViewBottom + 50);
                    }
                });
            }
        });
        benefitDetailPage.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                benefitDetailPage.dismiss();
            }
        });
        benefitDetailPage.show();
    }

    /**
     * Each type lists six benefit names in its own order, and the two sets differ by one name.
     * vipType is passed along because the "云空间" card art depends on it.
     */
    private void populateBenefits() {
        List<String> benefits = new ArrayList<>();
        if (vipType == 0) {
            benefits.add("云空间");
            benefits.add("云端回收站");
            benefits.add("共享相册");
            benefits.add("视频原画质");
            benefits.add("安全云");
            benefits.add("AI写真");
        } else {
            benefits.add("云空间");
            benefits.add("空间共享");
            benefits.add("共享相册");
            benefits.add("视频原画质");
            benefits.add("云端回收站");
            benefits.add("AI写真");
        }
        benefitCardAdapter.setBenefits(benefits, vipType);
    }

    public void setUpdateBottomButtonViewUIListener(BottomButtonUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * A null config leaves the product list's display settings unchanged.
     */
    public void setShowConfig(ProductConfig cfg) {
        if (cfg == null) {
            return;
        }
        productListView.setShowConfig(cfg);
    }

    /**
     * Delegates to the product list. The pager reads this whenever it refreshes the bottom button.
     */
    public ProductInfo getSelectProductInfo() {
        return productListView.getSelectProductInfo();
    }

    /**
     * 底部UI更新事件
     */
    interface BottomButtonUpdateListener {
        void onUIUpdated();

        /**
         * When isTypeChanged is true, the pager unchecks the protocol box.
         */
        void onProductInfoChanged(ProductInfo info, boolean isTypeChanged);

        /**
         * Carries the product list's payment-type choice to the bottom button.
         */
        void onWxSelectChanged(boolean wxSelect);
    }
}
