/*
 * Base for a two-tab title bar: refreshTabStyle makes the selected tab bold, larger and selected,
 * and shows its underline view, while the other tab gets normal, smaller text and a hidden
 * underline. A subclass fills the four view fields, then calls initContent and bindClicks. A tab
 * click only passes 0 or 1 to the listener. Only switchTab, or an EventBus message of type 200 or
 * 201, changes what is shown.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.ui.main.timeline.MainHeadTips;
import com.tencent.gallerymanager.ui.main.tips.TipsPopManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.jvm.functions.Function1;

/**
 * 双页签标题栏基类。子类需要自行创建 container，并在调用 initContent() 前为 leftTab、rightTab、localBaseline、cloudBaseline 赋值。
 */
public class DualTabTitle extends TopBarContainer {

    /** 当前选中的 tab，0 为左侧，1 为右侧 */
    private int currentTab = 0;

    /** tab 切换回调 */
    private Function1<Integer, Integer> tabListener;

    /**
     * Declared non-null but never set here; a subclass constructor must assign all four before
     * initContent, since refreshTabStyle uses every one of them.
     */
    @NonNull protected TextView leftTab;
    @NonNull protected TextView rightTab;
    @NonNull protected View localBaseline;
    @NonNull protected View cloudBaseline;

    public DualTabTitle(
            @NonNull BaseFragmentActivity activity,
            @NonNull ViewGroup container) {
        super(activity, container);
    }

    /**
     * Only notifies the listener with 0; currentTab and the styling stay as they are until
     * switchTab is called.
     */
    private void onLeftTabClick (View view){
        if (null != tabListener) {
           tabListener.invoke(0);
        }
    }

    private void onRightTabClick (View view){
        // Before notifying with 1, this adds report item 83926, closes a type-9 tip popup and
        // reports the guide display. A type-6 tip is closed only when the pref
        // switch_open_cloud_backup_guide_tips is true, which defaults to false.
        ReportFacade.addItem(83926);
        TipsPopManager.getInstance().dismissIfType(9);
        GuideTipsReporter.reportGuideShow();
        if (PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)) {
            TipsPopManager.getInstance().dismissIfType(6);
        }
        if (null != tabListener) {
            tabListener.invoke(1);
        }
    }

    /** 根据当前 tab 刷新文字大小、基准线显示状态。 */
    private void refreshTabStyle() {
        // Both sizes are read from dimension resources in pixels and converted with pxToDp,
        // because setTextSize below is given COMPLEX_UNIT_DIP.
        float largeTextSize = GalleryActionUtils.pxToDp(
                activity.getResources()
                        .getDimension(R.dimen.textsize_48_use_dp));
        float smallTextSize = GalleryActionUtils.pxToDp(
                activity.getResources()
                        .getDimension(R.dimen.textsize_36_use_dp));
        if (currentTab == 0) {
            localBaseline.setVisibility(View.VISIBLE);
            cloudBaseline.setVisibility(View.GONE);
            leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rightTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            leftTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
            rightTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
            // Clears the compound drawables of the tab that is not selected.
            rightTab.setCompoundDrawables(null, null, null, null);
            leftTab.setSelected(true);
            rightTab.setSelected(false);
        } else {
            leftTab.setSelected(false);
            rightTab.setSelected(true);
            leftTab.setCompoundDrawables(null, null, null, null);
            rightTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            rightTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
            leftTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallTextSize);
            cloudBaseline.setVisibility(View.VISIBLE);
            localBaseline.setVisibility(View.GONE);
            // Only the right tab's colour and the cloud baseline depend on the account: VIP level
            // 0 gets the normal selector and baseline, and any other level gets the VIP ones. The
            // tab-0 branch never sets a colour, so the last colour applied to the right tab stays.
            if (AccountInfoManager.getInstance().getVipLevel() == 0) {
                rightTab.setTextColor(
                        AppCompatResources.getColorStateList(
                                activity, R.color.main_sub_tab_selector));
                cloudBaseline.setBackgroundResource(R.drawable.tab_baseline);
            } else {
                rightTab.setTextColor(
                        AppCompatResources.getColorStateList(
                                activity, R.color.main_sub_tab_vip_selector));
                cloudBaseline.setBackgroundResource(R.drawable.tab_baseline_vip);
            }
        }
    }

    protected void initContent () {
        refreshTabStyle();

        new MainHeadTips(activity, container, activity.getHandler());
        // EventBus throws when an object registers twice, so this check lets initContent run more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
        /**
         * Kept apart from initContent; if a subclass does not call this, taps on the tabs do
         * nothing.
         */
        protected void bindClicks(){
            leftTab.setOnClickListener(
                    v-> onLeftTabClick(v));
            rightTab.setOnClickListener(
                    v-> onRightTabClick(v));
        }

    /** 切换 tab，内部负责样式更新与容器显隐。 */
    public void switchTab(int target) {
        // Example: switchTab(1) sets currentTab to 1, restyles so the right tab is bold with the
        // cloud baseline, then attaches the bar. switchTab(5) only detaches it and leaves
        // currentTab unchanged.
        if (target == 0) {
            currentTab = 0;
            refreshTabStyle();
            addToParent();
        } else if (target == 1) {
            currentTab = 1;
            refreshTabStyle();
            addToParent();
        } else {
            removeFromParent();
        }
    }

    public void setTabListener(Function1<Integer, Integer> tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Delivered on the main thread, so the view calls run there. Both types 200 and 201 just
     * redraw from currentTab, which reads the VIP level again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event
                .getType()
                == 200) {
            refreshTabStyle();
        } else if (event
                        .getType()
                == 201) {
            refreshTabStyle();
        }
    }
}
