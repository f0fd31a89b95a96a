/*
 * A FrameLayout that builds the VIP center screen: it inflates a title bar, a tab strip and a
 * paging view, and wires a VipCenterPagerAdapter that renders each tab. The host must call
 * setConfig, optionally setShowMode, and then forward its lifecycle calls; onCreate applies the
 * ShowConfig and queues the first data load on ThreadManager. VipCenterPresenter is given this
 * page as its VipHeaderView. Its callbacks for nickname, face, tab models and privilege packs post
 * their updates to the UI thread and pass them to the adapter. A LifecycleDispatcher fans
 * lifecycle and activity-result events out to the adapter and to any open product dialog.
 */
package com.tencent.ep.vipui.api.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.ProductItem;
import com.tencent.ep.vipui.api.view.ProductSelectDialog;
import com.tencent.ep.vipui.api.view.tablayout.SmartTabLayout;
import com.tencent.ep.vipui.api.welfare.WelfareListener;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPagerAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterTabModel;
import com.tencent.ep.vipui.impl.vipcenterpage.VipHeaderView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipPlusAppDetailView;

import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleListener;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.VipManager;
import app.privilege.manager.PrivilegePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP中心页面类
 * VIP中心页面主页面
 */
public class VIPCenterPage extends FrameLayout implements LifecycleListener, VipHeaderView {

    /**
     * Resolves to "VIP-VIPCenterPage" through the simple class name.
     */
    public static final String TAG = "VIP-" + VIPCenterPage.class.getSimpleName();
    /** Stats location of the product selector on the center page (pages set their own TAG the same way). */
    public static final String DEFAULT_VIEW_LOCATION = TAG;

    private Activity activity;
    private SmartTabLayout tabLayout;
    private VIPCenterPageViewPager viewPager;
    private VipCenterPagerAdapter pageAdapter;
    /**
     * This is the lifecycle dispatcher, not the data loader (that is loader); the adapter joins it
     * in init, and each product dialog joins it while shown.
     */
    private LifecycleDispatcher presenter;
    private TextView singleTabTitle;
    private View titleBar;
    private ImageView returnView;
    private ImageView infoView;
    private ProductSelectDialog productDialog;
    private VIPCenterConfig config;
    /**
     * Bit flags read by setPrivileges: 0x1 swaps the first tab's primary and secondary items, 0x2
     * keeps the first tab but drops its secondary item, 0x4 adds the second tab, and 0x20 opens on
     * the second tab. The default 0x6 shows both tabs, the first without its secondary item.
     */
    private int showMode = 0x6;
    private VipCenterPresenter loader;
    private FrameLayout infoExtraContainer;

    /**
     * The tabs actually shown; every setPrivileges call rebuilds it on the UI thread.
     */
    private List<VipCenterTabModel> productList = new ArrayList<>();

    /**
     * Only reports missing pieces by printing a stack trace; it never throws or stops the caller,
     * and with a null config it skips the remaining checks.
     */
    private void validateConfig(VIPCenterConfig config) {
        if (config == null) {
            new Throwable("config未配置").printStackTrace();
            return;
        }
        if (config.showConfig == null) {
            new Throwable("showConfig未配置").printStackTrace();
        }
        if (config.payConfig == null) {
            new Throwable("payConfig未配置").printStackTrace();
        }
        if (config.downloadService == null) {
            new Throwable("downloadService未配置").printStackTrace();
        }
    }

    /**
     * Called from every constructor, so the views, loader and adapter exist before any setter
     * runs. activity is assigned first because initTabs and the adapter both use it.
     */
    private void init(Activity activity) {
        this.activity = activity;
        this.presenter = new LifecycleDispatcher();
        // The inflater comes from the context returned by VipManager.resolveContext. With a null
        // parent the root's XML layout params are dropped, so addView applies FrameLayout
        // defaults.
        View vipLayout = LayoutInflater
                .from(VipManager.getInstance().resolveContext(activity))
                .inflate(LayoutIds.epvip_layout_vip_center_page, null);
        addView(vipLayout);

        titleBar = vipLayout.findViewById(ViewIds.vip_center_page_titlebar);
        returnView = vipLayout.findViewById(ViewIds.vip_center_page_return);
        singleTabTitle = vipLayout.findViewById(ViewIds.vip_center_single_tab_title);
        tabLayout = vipLayout.findViewById(ViewIds.vip_center_page_tab);
        // Must run after tabLayout is looked up, since it configures that view.
        initTabs();

        infoView = vipLayout.findViewById(ViewIds.vip_center_page_info);
        infoExtraContainer = vipLayout.findViewById(ViewIds.vip_center_page_info_extra);
        viewPager = vipLayout.findViewById(ViewIds.vip_center_page_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // pageAdapter is assigned a few lines below, but a page can only be selected after
                // setAdapter, so it is set by the time this fires.
                pageAdapter.switchPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loader = new VipCenterPresenter(this);
        pageAdapter = new VipCenterPagerAdapter(this.activity);
        // Registering the adapter with the dispatcher lets it receive the lifecycle and
        // activity-result calls this page forwards.
        presenter.addListener(pageAdapter);
        viewPager.setAdapter(pageAdapter);
    }

    private void initTabs() {
        tabLayout.setOnTabSelectedChangeListener(new SmartTabLayout.OnTabSelectedChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onTabSelectedChanged(View parent, int position, boolean selected) {
                // The casts assume each tab view is a LinearLayout whose first child is the title
                // TextView.
                TextView textView = (TextView) ((LinearLayout) parent).getChildAt(0);
                if (selected) {
                    textView.setTextColor(Color.parseColor("#FFffff"));
                    // Selected and unselected tabs share one text color and differ only in alpha
                    // (1.0 versus 0.4) and typeface.
                    textView.setAlpha(1.0f);
                    // A failure creating the medium typeface is swallowed, leaving the previous
                    // typeface in place.
                    try {
                        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    } catch (Throwable t) {
                    }
                } else {
                    textView.setTextColor(Color.parseColor("#FFffff"));
                    textView.setAlpha(0.4f);
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabViewProvider() {
            @SuppressLint("NewApi")
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabView = LayoutInflater
                        .from(VipManager.getInstance().resolveContext(activity))
                        .inflate(LayoutIds.epvip_layout_tab_title, null);
                final TextView title = tabView.findViewById(ViewIds.tab_title);
                // The label comes from the adapter passed in for this position, so tab titles
                // follow whatever the pager adapter reports.
                title.setText(adapter.getPageTitle(position));
                title.setTypeface(Typeface.DEFAULT);
                return tabView;
            }
        });
        // Sizes are given in dp and converted to pixels: a 3dp indicator, no bottom border and a
        // 9dp left indicator offset.
        tabLayout.setIndicatorThickness(DisplayUtils.dpToPx(activity, 3.0f));
        tabLayout.setBottomBorderThickness(0);
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#FFFFFFFF"));
        tabLayout.setIndicatorLeftLeft(DisplayUtils.dpToPx(activity, 9.0f));
    }

    @Override
    public void setNickname(final String nickname) {
        // Header callbacks can arrive from loader work queued on ThreadManager, so view updates
        // are posted through UiThreadRunner; the nickname becomes the adapter's app name.
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                pageAdapter.setAppName(nickname);
            }
        });
    }

    @Override
    public void setFace(final Bitmap face) {
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                pageAdapter.setBackgroundImage(face);
            }
        });
    }

    /**
     * 展示商品选择对话框
     */
    @Override
    public void showPrivilegeDetail(int index, PrivilegePresenter presenter) {
        // A new dialog is built on every call and replaces the previous field value. It gets the
        // page's payConfig, so setConfig must have run first.
        productDialog = new ProductSelectDialog(activity, index, presenter, config.payConfig);
        productDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // VIPCenterPage.this is needed because the parameter named presenter hides the
                // field; removing the dialog on dismiss stops the dispatcher from forwarding
                // events to a closed dialog.
                VIPCenterPage.this.presenter.removeListener(productDialog);
            }
        });
        // Registered before show, so the dialog receives lifecycle and activity-result events for
        // as long as it is open.
        this.presenter.addListener(productDialog);
        productDialog.show();
    }

    /**
     * 设置tab页数据
     *
     * @param tabs        tab数据
     */
    @Override
    public void setPrivileges(final List<VipCenterTabModel> tabs, final boolean enablePlust) {
        // A null list is ignored, and the current tabs stay as they are.
        if (tabs == null) {
            return;
        }
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                productList.clear();

                // Requires at least one entry when bit 0x1 or 0x2 is set, and at least two when
                // 0x4 is set. The first tab's items are changed in the caller's list itself.
                if ((showMode & 0x2) > 0 || (showMode & 0x1) > 0) {
                    if ((showMode & 0x1) > 0) {
                        ProductItem item = tabs.get(0).primaryItem;
                        tabs.get(0).primaryItem = tabs.get(0).secondaryItem;
                        tabs.get(0).secondaryItem = item;
                    } else {

                        // With 0x2 set but not 0x1, the first tab keeps only its primary item.
                        tabs.get(0).secondaryItem = null;
                    }
                    productList.add(tabs.get(0));
                }
                if ((showMode & 0x4) > 0) {
                    productList.add(tabs.get(1));
                }

                // One tab shows the plain title instead of the strip, and two tabs show the strip;
                // with no tabs, neither view's visibility changes.
                if (productList.size() == 1) {
                    singleTabTitle.setVisibility(VISIBLE);
                    tabLayout.setVisibility(GONE);
                } else if (productList.size() == 2) {
                    singleTabTitle.setVisibility(GONE);
                    tabLayout.setVisibility(VISIBLE);
                }
                pageAdapter.setTabs(productList, enablePlust);
                // Bound after setTabs, so the strip reads the updated page titles.
                tabLayout.setViewPager(viewPager);
                // (showMode >> 3) & 0x4 tests bit 0x20. For example, mode 0x26 keeps both tabs and
                // opens on the second, while 0x6 stays on the first.
                if (((showMode >> 3) & 0x4) > 0) {
                    if ((showMode & 0x4) > 0) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        });

    }

    @Override
    public void doResumeRunnable() {
        // Unlike onResume, this refreshes on the calling thread and then runs the dispatcher's
        // pending resume runnables.
        loader.refresh(config);
        presenter.postResumeRunnables();
    }

    @Override
    public void setPrivilegePacks(final List<PrivilegePack> privilegePacks) {
        UiThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                pageAdapter.setPrivileges(privilegePacks);
            }
        });
    }

    /**
     * 分发Activity结果事件
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to every registered listener, including an open product dialog.
        presenter.dispatchActivityResult(requestCode, resultCode, data);
    }

    //**********生命周期************//

    /**
     * 创建Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires setConfig with a non-null showConfig beforehand, because the lines below read
        // config.showConfig directly.
        validateConfig(config);
        // The margin is written into the existing layout params only when enabled; otherwise the
        // layout's own margin stays.
        FrameLayout.LayoutParams titlebarLP = (LayoutParams) titleBar.getLayoutParams();
        if (config.showConfig.isTopMarginEnabled()) {
            titlebarLP.topMargin = config.showConfig.getTopMargin();
        }
        // The first load, including privileges, is queued as an urgent task named
        // vcp_showDefaultTabModels, so onCreate returns without waiting for data.
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
            @Override
            public void run() {
                loader.refreshWithPrivileges(config);
            }
        }, "vcp_showDefaultTabModels");

        // An extra view replaces the icon path. removeAllViews runs first so a repeated onCreate
        // does not stack copies of the view.
        if (config.showConfig.getInfoExtraView() != null) {
            infoExtraContainer.removeAllViews();
            infoExtraContainer.setVisibility(VISIBLE);
            infoExtraContainer.addView(config.showConfig.getInfoExtraView());
        } else {
            infoExtraContainer.setVisibility(GONE);
            // The icon appears only when both a click listener and a resource id above 0 are set,
            // and is hidden otherwise. Drawables are loaded from VipManager's app context
            // resources.
            if (config.showConfig.getInfoClickListener() != null
                    && config.showConfig.getInfoIconRes() > 0) {
                infoView.setImageDrawable(
                        VipManager.getInstance().getAppContext()
                                .getResources()
                                .getDrawable(config.showConfig.getInfoIconRes()));
                infoView.setOnClickListener(config.showConfig.getInfoClickListener());
                infoView.setVisibility(VISIBLE);
            } else {
                infoView.setVisibility(GONE);
            }
        }


        // A null title leaves the layout's own text in the single-tab title.
        if (config.showConfig.getTitle() != null) {
            singleTabTitle.setText(config.showConfig.getTitle());
        }

        if (config.showConfig.getReturnIconRes() > 0) {
            returnView.setImageDrawable(
                    VipManager.getInstance().getAppContext().getResources()
                            .getDrawable(config.showConfig.getReturnIconRes()));
        }

        // The custom listener is looked up at click time, so one set later still takes effect;
        // without it the button finishes the activity.
        returnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (config.showConfig.getReturnClickListener() != null) {
                    config.showConfig.getReturnClickListener()
                            .onClick(view);
                } else {
                    activity.finish();
                }
            }
        });
        // Listeners receive onCreate only after the config has been applied to the views.
        presenter.dispatchCreate(savedInstanceState);
        // Clears a static list on VipPlusAppDetailView each time a page is created.
        VipPlusAppDetailView.labels.clear();
    }

    /**
     * 回收Activity
     */
    @Override
    public void onDestroy() {
        presenter.dispatchDestroy();
    }

    /**
     * 新Intent启动
     */
    @Override
    public void onNewIntent(Intent intent) {
        presenter.dispatchNewIntent(intent);
    }

    /**
     * 暂停Activity
     */
    @Override
    public void onPause() {
        presenter.dispatchPause();
    }

    /**
     * 开启activity
     */
    @Override
    public void onResume(boolean byHideMode) {
        // A resume caused by hide mode skips the background reload; otherwise a refresh is queued
        // as vcp_loadingData. The dispatcher is notified in either case.
        if (!byHideMode) {
            ServiceManager.getService(ThreadManager.class).addUrgentTask(new Runnable() {
                @Override
                public void run() {
                    loader.refresh(config);
                }
            }, "vcp_loadingData");
        }
        presenter.dispatchResume();
    }

    /**
     * 开启Activity
     */
    @Override
    public void onStart() {
        presenter.dispatchStart();
    }

    /**
     * 停止Activity
     */
    @Override
    public void onStop() {
        presenter.dispatchStop();
    }

    //**********生命周期************//

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Does nothing if the adapter does not exist.
        if (pageAdapter != null) {
            pageAdapter.addPageChangeListener(listener);
        }
    }

    public void addHeaderView(View view, LinearLayout.LayoutParams params) {
        pageAdapter.addPlusViewWithParams(view, params);
    }

    public void addItemView(View view, int position) {
        this.pageAdapter.addPlusView(view, position);
    }


    /**
     * Every constructor requires an Activity and calls init, so child views exist as soon as
     * construction ends.
     */
    public VIPCenterPage(Activity context) {
        super(context);
        init(context);
    }

    public VIPCenterPage(Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VIPCenterPage(Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Passing null stores null and leaves the adapter's download service unchanged.
     */
    public void setConfig(VIPCenterConfig config) {
        this.config = config;
        if (config != null) {
            pageAdapter.setDownloadService(this.config.downloadService);
        }
    }

    /**
     * setPrivileges reads showMode when its posted work runs, so the mode in force at that moment
     * decides the tabs. The mode is also passed to the adapter and the loader.
     */
    public void setShowMode(int mode) {
        this.showMode = mode;
        if (pageAdapter != null) {
            pageAdapter.applyShowMode(mode);
        }
        if (loader != null) {
            loader.setShowFlags(mode);
        }
    }

    public void setVIPPlusAppListExpand(boolean expand) {
        pageAdapter.expandAppList(expand);
    }

    public void setVIPPlusPrivilegeListener(PrivilegeListener plusListener) {
        pageAdapter.setPlusPrivilegeListener(plusListener);
    }

    public void setVIPPlustTabOnScrollListener(VIPTabScrollListener listener) {
        pageAdapter.setPlusScrollListener(listener);
    }

    public void setVIPTabOnScrollListener(VIPTabScrollListener listener) {
        pageAdapter.setNormalScrollListener(listener);
    }

    public void clearAdapter() {
        pageAdapter.releasePage();
    }

    /**
     * Loading maps to the adapter's collapsed state.
     */
    public void setLoading(boolean loading) {
        if (pageAdapter != null) {
            pageAdapter.setCollapsed(loading);
        }
    }

    public interface VIPTabScrollListener {
        void onScroll(int percent);
    }

    /**
     * Implemented by the host to handle privilege clicks from the plus views and to supply a
     * WelfareListener.
     */
    public interface PrivilegeListener {

        void onPrivilegeClick(PrivilegePack pack, PrivilegeSet set, PrivilegeRight right);

        WelfareListener getWelfare();
    }
}
