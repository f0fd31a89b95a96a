/*
 * Keeps one selectedType value and re-syncs everything with it: a tab tap or a swipe changes
 * selectedType, then refreshSelection updates the tab background, the top listener, the bottom
 * button's type and pay listener, and the product picked on the visible page. Each page reports
 * its product list events through BottomButtonUpdateListener, and those reach the single bottom
 * button. setUpdateTopUIListener has to be called before setPayConfig, because building the pages
 * ends in refreshSelection, which calls that listener. onCreate has to run before the other
 * lifecycle callbacks, since it creates the dispatcher they use. The two nested adapters fill each
 * page's benefit card grid and the blank tap rows of its comparison list.
 */
package com.tencent.gallerymanager.ui.main.payment.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.api.page.PayConfig;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import app.framework.core.common.util.PushLogger;
import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleListener;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.api.SkinManager;
import app.privilege.manager.PrivilegePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-page pager for the VIP (index 0) and SVIP (index 1) types, with a tab header and one
 * bottom button shared by both pages. The pages are only built once setPayConfig receives a
 * non-null config. Lifecycle calls are forwarded through a LifecycleDispatcher, which also drives
 * the bottom button.
 */
public class VipCenterDetailPage extends LinearLayout implements LifecycleListener {
    /**
     * Log tag, used only inside BuildConfig.DEBUG checks.
     */
    public static final String TAG = "VIP-" + VipCenterDetailPage.class.getSimpleName();
    private Activity activity;
    private LinearLayout tabLayout;
    private View vipTab;
    private View svipTab;
    private ViewPager viewPager;
    private BottomButtonView bottomButton;
    /**
     * Created in onCreate and null before it, so every other lifecycle forward depends on onCreate
     * having run first.
     */
    private LifecycleDispatcher presenter;
    /**
     * Holds the same product object that updatePayListener last handed to the bottom button.
     */
    private PrivilegePresenter payListener;
    // 高层保存这一个配置
    private PayConfig payConfig;
    private TopUIListener updateTopUIListener;
    /**
     * Shared by the tabs, the pager and the bottom button, and also used as the page index. It
     * starts at 0 unless the three-argument constructor sets it.
     */
    private int selectedType = 0; // 0 VIP  1 SVIP
    /**
     * Given only to the page whose index equals selectedType when the pages are built, and that
     * page opens this benefit's detail dialog at once.
     */
    private String defaultBenefit;
    /**
     * Prebuilt pages in pager order. The adapter serves these same objects and never creates new
     * ones.
     */
    private List<View> pageViews = new ArrayList<>();

    public VipCenterDetailPage(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipCenterDetailPage(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Lets the caller pick the starting tab and, optionally, a benefit to open. Both fields are
     * stored before initView, which reports the starting type.
     */
    public VipCenterDetailPage(Activity context, int type, String defaultBenefit) {
        super(context);
        selectedType = type;
        this.defaultBenefit = defaultBenefit;
        initView(context);
    }

    /**
     * Each tab clears the protocol check only when the type really changes, so tapping the current
     * tab keeps it. selectedType is written before setCurrentItem, so the pager's onPageSelected
     * then sees no change and does not clear it again, though it still refreshes and reports.
     */
    private void setTabClickListeners() {
        vipTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType != 0) {
                    bottomButton.setProtocolChecked(false);
                }
                selectedType = 0;
                viewPager.setCurrentItem(selectedType);
                refreshSelection();
                ReportFacade.report(85351);
            }
        });
        svipTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType != 1) {
                    bottomButton.setProtocolChecked(false);
                }
                selectedType = 1;
                viewPager.setCurrentItem(selectedType);
                refreshSelection();
                ReportFacade.report(85350);

            }
        });
    }

    /**
     * Builds two pages. Index 0 is paired with getFirstGroup and index 1 with getThirdGroup. Every
     * page's callbacks go to the one bottom button, and a type change inside a page's product list
     * also unchecks the protocol box. The pager is set up only after both pages exist, because the
     * adapter count comes from pageViews.
     */
    private void addPageItems() {
        for (int i = 0; i < 2; i++) {
            VipCenterDetailViewItem item = new VipCenterDetailViewItem(activity, i, payConfig, selectedType == i ? defaultBenefit : null);
            item.setUpdateBottomButtonViewUIListener(new VipCenterDetailViewItem.BottomButtonUpdateListener() {
                @Override
                public void onUIUpdated() {
                    // Fires when a page finishes loading its products, so the bottom button picks
                    // up that page's current selection.
                    refreshSelection();
                }

                @Override
                public void onProductInfoChanged(app.product.ProductInfo productInfo, boolean isTypeChanged) {
                    bottomButton.setProductInfo(productInfo);
                    if (isTypeChanged) {
                        bottomButton.setProtocolChecked(false);
                    }
                }

                @Override
                public void onWxSelectChanged(boolean isWXSelected) {
                    bottomButton.setSelectWx(isWXSelected);
                }
            });
            item.setShowConfig(i == 0 ? payConfig.getFirstGroup() : payConfig.getThirdGroup());
            pageViews.add(item);
        }
        setupViewPager();
    }

    /**
     * Wires only the views and the tab clicks. Pages are not built here because payConfig is still
     * null until setPayConfig.
     */
    private void initView(Activity context) {
        activity = context;
        View view = LayoutInflater.from(SkinManager.getInstance().wrapContext(context)).inflate(R.layout.my_epvip_center_detail_view, null);
        addView(view);
        tabLayout = (LinearLayout) view.findViewById(R.id.my_epvip_center_detail_view_tab);
        vipTab = view.findViewById(R.id.my_epvip_center_detail_view_vip);
        svipTab = view.findViewById(R.id.my_epvip_center_detail_view_svip);

        viewPager = (ViewPager) view.findViewById(R.id.vip_center_detail_viewpager);

        bottomButton = (BottomButtonView) view.findViewById(R.id.vip_center_detail_bottom_button);
        bottomButton.setActivity(activity);

        setTabClickListeners();

        // Reports the starting type once at construction. Later type changes are reported from
        // onPageSelected and from the tab taps.
        if (selectedType == 0) {
            ReportFacade.report(85349);
        } else {
            ReportFacade.report(85348);
        }
    }

    /**
     * The adapter adds the stored view on instantiate and removes it on destroy, so a page keeps
     * its state when it scrolls off and comes back. Because the page key is the view itself,
     * isViewFromObject is an identity check.
     */
    private void setupViewPager() {

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls from the tabs. Only a real type
                // change clears the protocol check.
                if (selectedType != position) {
                    bottomButton.setProtocolChecked(false);
                }
                selectedType = position;
                refreshSelection();
                if (selectedType == 0) {
                    ReportFacade.report(85349);
                } else {
                    ReportFacade.report(85348);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager fires no onPageSelected when the item is already current, for example item 0
        // on a fresh pager. refreshSelection is therefore called directly so the header and the
        // bottom button match the starting type.
        viewPager.setCurrentItem(selectedType);
        refreshSelection();

    }


    public int getSelectedVipType() {
        return selectedType;
    }

    /**
     * A null config is ignored, and the pages then stay unbuilt. The pages are built before
     * updatePayListener, so the pay listener is chosen for the final selectedType.
     */
    public void setPayConfig(PayConfig payConfig) {
        if (payConfig == null) {
            return;
        }
        this.payConfig = payConfig;
        addPageItems();

        updatePayListener();
    }

    /**
     * Type 0 uses getPrimaryProduct and type 1 uses getExtraProduct, the same split each page uses
     * for its product list. The bottom button therefore pays for the product family shown on
     * screen.
     */
    private void updatePayListener() {
        if (payConfig == null) {
            return;
        }
        if (selectedType == 0) {
            payListener = payConfig.getPrimaryProduct();
            bottomButton.setPayListener(payConfig.getPrimaryProduct());
        } else {
            payListener = payConfig.getExtraProduct();
            bottomButton.setPayListener(payConfig.getExtraProduct());
        }
    }

    public void setUpdateTopUIListener(TopUIListener listener) {
        updateTopUIListener = listener;
    }

    /**
     * The bottom button is registered as the dispatcher's listener, so each lifecycle call
     * forwarded below reaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = new LifecycleDispatcher();
        presenter.dispatchCreate(savedInstanceState);
        if (bottomButton != null) {
            presenter.addListener(bottomButton);
        }

    }

    @Override
    public void onStart() {
        presenter.dispatchStart();
    }

    @Override
    public void onResume(boolean inResumeBlackList) {
        if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "inResumeBlackList:" + inResumeBlackList);
            PushLogger.log(TAG, "begin load");
        }
        presenter.dispatchResume();

    }


    /**
     * Nothing is forwarded for this callback.
     */
    @Override
    public void doResumeRunnable() {

    }

    @Override
    public void onPause() {
        presenter.dispatchPause();
    }

    @Override
    public void onStop() {
        presenter.dispatchStop();
    }

    /**
     * The destroy call is dispatched to the button first, and only then are its animations
     * stopped.
     */
    @Override
    public void onDestroy() {
        presenter.dispatchDestroy();
        releaseBottomButton();
    }

    @Override
    public void onNewIntent(Intent intent) {
        presenter.dispatchNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.dispatchActivityResult(requestCode, resultCode, data);
    }

    private void releaseBottomButton() {
        bottomButton.stopAnimations();
    }

    public void setViewLocation(String loc) {
        bottomButton.setViewLocation(loc);
    }

    /**
     * Overridden only to log visibility changes in debug builds. Otherwise it behaves exactly like
     * the parent.
     */
    @Override
    public void setVisibility(int visibility) {
        if (BuildConfig.DEBUG) {
            PushLogger.log(TAG, "setVisibility:" + visibility);
            PushLogger.log(TAG, "getVisibility:" + getVisibility());
            PushLogger.log(TAG, "ProductSelectView.this:" + this.toString());
        }
        super.setVisibility(visibility);
    }

    /**
     * Called from tab taps, page changes, pager setup and each page's data-loaded callback. The
     * pay listener and the product info are both taken for the same selectedType. The product
     * comes from the page at that index, so pageViews must already hold both pages.
     */
    private void refreshSelection() {
        if (selectedType == 0) {
            tabLayout.setBackgroundResource(R.drawable.vip_center_vip_tab);
        } else {
            tabLayout.setBackgroundResource(R.drawable.vip_center_svip_tab);
        }
        updateTopUIListener.onTypeSelected(selectedType);
        bottomButton.setVipType(selectedType);
        updatePayListener();
        VipCenterDetailViewItem item = (VipCenterDetailViewItem) pageViews.get(selectedType);
        if (item == null) {
            return;
        }

        bottomButton.setProductInfo(item.getSelectProductInfo());
    }


    /**
     * Lets the host react to the selected type: 0 for VIP, 1 for SVIP.
     */
    public interface TopUIListener {
        void onTypeSelected(int type);
    }

    /**
     * Shows one image card per benefit name. The name, not the position, picks the drawable, and a
     * click sends the name back through OnCardClickListener.
     */
    public static class BenefitCardAdapter extends RecyclerView.Adapter<BenefitCardAdapter.BenefitCardViewHolder> {
        public Context context;
        private List<String> benefits = new ArrayList<>();
        private OnCardClickListener listener = null;
        private int vipType;

        public BenefitCardAdapter(Context context, OnCardClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return benefits.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BenefitCardViewHolder holder, int position) {
            String benefitName = null;
            // A position past the end of the list or a null entry binds nothing and sets no click
            // listener.
            if (benefits != null && position < benefits.size()) {
                benefitName = benefits.get(position);
            }
            if (benefitName == null) {
                return;
            }
            // Only the "云空间" card differs by vipType. Three listed names, and any name not listed,
            // set no drawable here.
            switch (benefitName) {
                case "云空间":
                    if (vipType == 0) {
                        holder.imageView.setImageResource(R.drawable.benefit_cloud_space_card_vip);
                    } else {
                        holder.imageView.setImageResource(R.drawable.benefit_cloud_space_card_svip);
                    }
                    break;
                case "空间共享":
                    holder.imageView.setImageResource(R.drawable.banefit_space_sharing_card);
                    break;
                case "共享相册":
                    holder.imageView.setImageResource(R.drawable.benefit_share_album_card);
                    break;
                case "视频原画质":
                    holder.imageView.setImageResource(R.drawable.benefit_video_original_patnting_card);
                    break;
                case "安全云":
                    holder.imageView.setImageResource(R.drawable.benefit_safe_cloud_card);
                    break;
                case "AI写真":
                    holder.imageView.setImageResource(R.drawable.benefit_ai_create_card);
                    break;
                case "会员模板":
                    holder.imageView.setImageResource(R.drawable.benefit_vip_template_card);
                    break;
                case "去广告":
                    break;
                case "会员皮肤":
                    break;
                case "自动备份":
                    break;
                case "云端回收站":
                    holder.imageView.setImageResource(R.drawable.benefit_cloud_recycle_bin_card);
                    break;
            }

            // The click sends back the name stored at the position bound here.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(benefits.get(position));
                    }
                }
            });
        }

        @NonNull
        @Override
        public BenefitCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(SkinManager.getInstance().wrapContext(context)).inflate(R.layout.vip_center_benefit_card_list_item, parent, false);
            return new BenefitCardAdapter.BenefitCardViewHolder(item);
        }

        /**
         * Keeps the caller's list object and vipType, then rebinds every card. vipType only
         * changes the "云空间" image.
         */
        public void setBenefits(List<String> benefits, int vipType) {
            this.benefits = benefits;
            this.vipType = vipType;
            notifyDataSetChanged();
        }

        public interface OnCardClickListener {
            void onItemClick(String listName);
        }

        public static final class BenefitCardViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            BenefitCardViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.benefit_card_list_item_image);
            }
        }
    }

    /**
     * Supplies blank views of a fixed height that serve only as tap rows. Row i maps to
     * names.get(i), and a click hands that name back.
     */
    public static class BenefitNameAdapter extends RecyclerView.Adapter<BenefitNameAdapter.BenefitNameViewHolder> {
        public Context context;
        private int itemHeight;
        // 初始化将需要展示的数据 加入 集合中
        private List<String> names = new ArrayList<>();
        private OnNameClickListener listener = null;

        public BenefitNameAdapter(Context context, int itemHeight, OnNameClickListener listener) {
            this.context = context;
            this.itemHeight = itemHeight;
            this.listener = listener;
            populateNames();
        }

        /**
         * Thirteen entries, matching the thirteen rows the caller divides the comparison image
         * into. The first entry is an empty string, which the caller's click handler ignores. The
         * order here is the row order, so changing it changes which row opens which benefit.
         */
        private void populateNames() {
            names.add("");
            names.add("云空间");
            names.add("空间共享");
            names.add("视频原画质");
            names.add("共享相册");
            names.add("共享相册");
            names.add("云端回收站");
            names.add("AI写真");
            names.add("会员模板");
            names.add("去广告");
            names.add("会员皮肤");
            names.add("自动备份");
            names.add("安全云");
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        /**
         * Binding adds no content. It only wires the click for that row's name.
         */
        @Override
        public void onBindViewHolder(@NonNull BenefitNameViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(names.get(position));
                    }
                }
            });
        }

        @NonNull
        @Override
        public BenefitNameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The width fills the list and the height is the row height the caller computed; for
            // example, a 1300 px image divided by 13 gives 100 px rows.
            View item = new View(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            item.setLayoutParams(layoutParams);
            return new BenefitNameAdapter.BenefitNameViewHolder(item);
        }

        public interface OnNameClickListener {
            void onItemClick(String listName);
        }

        public static final class BenefitNameViewHolder extends RecyclerView.ViewHolder {
            public View itemView;

            BenefitNameViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
            }
        }

    }
}
