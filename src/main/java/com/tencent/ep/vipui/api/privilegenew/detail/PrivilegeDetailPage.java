/*
 * Shows a full-screen, swipeable detail view of membership privileges, with one ViewPager page per
 * right, a top tab strip for packs, a second strip for the sets of the current pack and a row of
 * dots for the rights of the current set. bindConfig must be called after construction: it applies
 * the host's styling, reads the target right, pack or set and the data list from the hosting
 * activity's intent, and binds them through setData. In pack mode applyPacks flattens the valid
 * sets of every pack into one rights list that backs the pager. The pack tab layout is driven
 * through PackTabTrigger and PackTabMocker so that it follows pack boundaries rather than single
 * pages. Page changes rebuild the set tabs and dots and report exposure statistics, and every
 * resume after the first reloads membership info and rebinds the current right.
 */
package com.tencent.ep.vipui.api.privilegenew.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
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

import vip.info.SVipInfo;
import vip.info.VIPInfo;
import vip.info.VIPPlusInfo;
import vip.info.VipInfoProvider;
import app.framework.core.ui.page.UiThreadRunner;
import app.lifecycle.LifecycleListener;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.tablayout.SmartTabLayout;

import vip.pay.PrivilegePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeDetailPage extends FrameLayout implements LifecycleListener {
    private static final String TAG = "VIP-" + PrivilegeDetailPage.class.getSimpleName();
    private ImageView returnButton;
    private View titleBar;
    private SmartTabLayout packTabLayout;
    private LinearLayout setTabLayout;
    private ViewPager viewPager;
    private PrivilegePagerAdapter pagerAdapter;
    private LinearLayout gainButton;
    private LinearLayout indexLayout;
    private ImageView gainButtonIcon;
    private TextView gainText;
    private PrivilegeDetailConfig config;
    /**
     * Mirrors the pager's own scroll state (0 idle, 1 dragging, 2 settling) and is set by
     * PageChangeListener; onPageScrolled reports exposure only while it is 0.
     */
    int scrollState = 0;

    private String selectedTextColor = "#FFFFDCA1";
    private String unselectedTextColor = "#80000000";
    private int selectedTabBackground = VipDrawableIds.epvip_privilege_nav_bg_selected;
    private int unselectedTabBackground = VipDrawableIds.epvip_tab_tv_bg_unselected;
    private List<PrivilegePack> packs = new ArrayList();
    private List<PrivilegeSet> sets = new ArrayList();
    private List<PrivilegeRight> rights = new ArrayList();
    /**
     * 1 means the data is a list of packs, which applyPacks flattens; 2 means a list of sets.
     * TabTitleProvider reads this value to choose where tab titles come from.
     */
    private int dataMode = 1;
    /**
     * The next five fields hold the pack tab layout's gesture state, kept by PackTabTrigger.
     * scrollStartItem is the page a gesture began on, and the two direction flags are set from
     * page offsets relative to that page.
     */
    private int tabScrollState = 0;
    private int scrollStartItem = 0;
    private boolean tabScrolling = false;
    private boolean scrollingBackward = false;
    private boolean scrollingForward = false;
    private Activity activity;
    /**
     * The indicator sizes are computed once in initView from a 6dp base and are used by
     * updateIndex for the dots of the current set.
     */
    private int smallIndicatorWidth;
    private int smallIndicatorHeight;
    private int selectedIndicatorWidth;
    private int selectedIndicatorHeight;
    private int itemMargin;
    private VIPInfo vipInfo;
    private int vipType;
    /**
     * Set by onCreate so that the first onResume after creation skips the VIP refresh.
     */
    private boolean justCreated = false;

    /**
     * Host-supplied behaviour and styling. bindConfig reads the appearance values, the return and
     * gain clicks are forwarded to its listeners, isTabVisible hides both tab strips, and the
     * whole config is handed to the pager adapter together with the rights.
     */
    public interface PrivilegeDetailConfig {

        String getGainTextColor();
        String getGainText();
        int getBackgroundResId();

        int getButtonIconResId();

        boolean isTabVisible();

        void onRightSelected(PrivilegeRight privilegeRight);

        String getRightDescription(PrivilegeRight privilegeRight, boolean isMember);

        View.OnClickListener getButtonClickListener();

        View.OnClickListener getReturnClickListener();

        String getTitleBarColor();
    }

    /**
     * Builds each pack tab's view from the tab layout, inflated with the same resolved context as
     * the page layout.
     */
    class TabTitleProvider implements SmartTabLayout.TabViewProvider {
        TabTitleProvider() {
        }

        @Override
        @SuppressLint("NewApi")
        public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
            View inflate = LayoutInflater.from(VipManager.getInstance().resolveContext(PrivilegeDetailPage.this.activity))
                    .inflate(LayoutIds.epvip_layout_tab_title, (ViewGroup) null);
            TextView textView = (TextView) inflate.findViewById(ViewIds.tab_title);
            // The title source follows dataMode: sets in mode 2, packs in mode 1. In any other
            // mode the layout's default text is kept.
            if (PrivilegeDetailPage.this.dataMode == 2) {
                textView.setText(PrivilegeDetailPage.this.sets.get(position).title);
            } else if (PrivilegeDetailPage.this.dataMode == 1) {
                textView.setText(PrivilegeDetailPage.this.packs.get(position).title);
            }
            textView.setTypeface(Typeface.DEFAULT);
            return inflate;
        }
    }

    /**
     * Styles a pack tab as it becomes selected or unselected. Both states use white text and
     * differ only in alpha (1.0 against 0.4) and in weight.
     */
    class TabSelectedListener implements SmartTabLayout.OnTabSelectedChangeListener {
        TabSelectedListener() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onTabSelectedChanged(View view, int position, boolean selected) {
            TextView textView = (TextView) ((LinearLayout) view).getChildAt(0);
            if (selected) {
                textView.setTextColor(Color.parseColor("#FFffff"));
                textView.setAlpha(1.0f);
                // A failure to create the medium typeface is swallowed, so the colour and alpha
                // set above still apply and the tab keeps its current typeface.
                try {
                    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    return;
                } catch (Throwable unused) {
                    return;
                }
            } else {
                textView.setTextColor(Color.parseColor("#FFffff"));
                textView.setAlpha(0.4f);
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Lets the pack tabs react to page changes only when the current page moves to another pack.
     */
    class PackTabTrigger implements SmartTabLayout.PageChangeTrigger {
        PackTabTrigger() {
        }

        @Override
        public boolean shouldTriggerScrollStateChanged(int state) {
            PrivilegeDetailPage.this.tabScrollState = state;
            if (PrivilegeDetailPage.this.tabScrollState == 1) {
                PrivilegeDetailPage.this.tabScrolling = true;
            } else if (PrivilegeDetailPage.this.tabScrollState == 2) {
                PrivilegeDetailPage.this.tabScrolling = true;
            } else {
                PrivilegeDetailPage.this.scrollingForward = false;
                PrivilegeDetailPage.this.scrollingBackward = false;
                PrivilegeDetailPage.this.tabScrolling = false;
                PrivilegeDetailPage.this.scrollStartItem = PrivilegeDetailPage.this.viewPager.getCurrentItem();
            }
            return true;
        }

        @Override
        public boolean shouldTriggerPageSelected(int position) {
            return PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position), PrivilegeDetailPage.this.packs)
                    != PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.scrollStartItem), PrivilegeDetailPage.this.packs);
        }

        @Override
        public boolean shouldTriggerPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, the start page is refreshed on every callback, so the direction is
            // always judged against the page currently shown.
            if (PrivilegeDetailPage.this.tabScrollState == 1) {
                PrivilegeDetailPage.this.scrollStartItem = PrivilegeDetailPage.this.viewPager.getCurrentItem();
            }
            if (PrivilegeDetailPage.this.tabScrolling) {
                // A positive offset at or past the start page means the user is moving forward,
                // and a positive offset on an earlier page means moving backward. A zero offset
                // leaves both flags as they were.
                if (position >= PrivilegeDetailPage.this.scrollStartItem && positionOffset > 0.0d) {
                    PrivilegeDetailPage.this.scrollingForward = true;
                    PrivilegeDetailPage.this.scrollingBackward = false;
                } else if (position < PrivilegeDetailPage.this.scrollStartItem && positionOffset > 0.0d) {
                    PrivilegeDetailPage.this.scrollingForward = false;
                    PrivilegeDetailPage.this.scrollingBackward = true;
                }
            } else {
                PrivilegeDetailPage.this.scrollingForward = false;
                PrivilegeDetailPage.this.scrollingBackward = false;
            }
            if (PrivilegeDetailPage.this.scrollingForward) {
                // While dragging forward, the indicator moves only if the next page already lies
                // in another pack. For example, start page 2 with position 2 and offset 0.4 checks
                // page 3; page 3 is in pack 1 while page 2 is in pack 0, so the call returns true.
                if (PrivilegeDetailPage.this.tabScrollState == 1) {
                    int nextPosition = position + 1;
                    if (nextPosition < PrivilegeDetailPage.this.rights.size()) {
                        int startPackIndex = PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.scrollStartItem), PrivilegeDetailPage.this.packs);
                        if (startPackIndex != PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(nextPosition), PrivilegeDetailPage.this.packs)) {
                            return true;
                        }
                    }
                } else if (PrivilegeDetailPage.this.tabScrollState == 2) {
                    int packIndex = PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position), PrivilegeDetailPage.this.packs);
                    if (packIndex != PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.viewPager.getCurrentItem()), PrivilegeDetailPage.this.packs)) {
                        return true;
                    }
                }
            }
            // A backward scroll is passed on once the page being scrolled sits in a different pack
            // than the start page.
            if (PrivilegeDetailPage.this.scrollingBackward && position >= 0) {
                int startPackIndex = PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.scrollStartItem), PrivilegeDetailPage.this.packs);
                if (startPackIndex != PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position), PrivilegeDetailPage.this.packs)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps the right pages of the view pager onto the pack tabs.
     */
    class PackTabMocker implements SmartTabLayout.ViewPagerMocker {
        PackTabMocker() {
        }

        @Override
        public float mockPositionOffset(int position, float positionOffset) {
            // The raw offset is passed through for neighbouring pages, during a drag, or when
            // there are no packs. Only jumps across several pages get a scaled offset.
            if (Math.abs(position - PrivilegeDetailPage.this.viewPager.getCurrentItem()) <= 1 || PrivilegeDetailPage.this.tabScrollState == 1 || PrivilegeDetailPage.this.packs.size() <= 0) {
                return positionOffset;
            }
            // fraction of the first pack's rights that lie before the given page
            float passed = 0.0f;
            float total = 0.0f;
            boolean found = false;
            // Worked example: if the first pack has valid sets of 2 and 3 rights and the page's
            // right is the first right of the second set, then passed = 2 + offset and total = 5,
            // giving (2 + offset) / 5. After a match the inner loop stops, but later sets still
            // add to total. If the right is not in the first pack, passed ends equal to total and
            // the result is 1.
            for (PrivilegeSet privilegeSet : ((PrivilegePack) PrivilegeDetailPage.this.packs.get(0)).sets) {
                if (!privilegeSet.isValid()) {
                    continue;
                }
                total += (float) privilegeSet.rights.size();
                for (int i = 0; !found && i < privilegeSet.rights.size(); i++) {
                    if (PrivilegeDetailPage.this.rights.get(position) != null && privilegeSet.rights.get(i).equals(PrivilegeDetailPage.this.rights.get(position))) {
                        passed += positionOffset;
                        found = true;
                        break;
                    }
                    passed += 1.0f;
                }
            }
            return passed / total;
        }

        @Override
        public int getCurrentTab() {
            // The current tab is the pack that holds the right on the pager's current page.
            return PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.viewPager.getCurrentItem()), PrivilegeDetailPage.this.packs);
        }

        @Override
        public void selectTab(int tab) {
            // Selecting a pack tab jumps to that pack's first right, whose page index equals the
            // number of rights in all earlier packs.
            int firstPage = PrivilegeDetailPage.this.countRightsBefore(tab, PrivilegeDetailPage.this.packs);
            PrivilegeDetailPage.this.viewPager.setCurrentItem(firstPage);
        }

        @Override
        public int getTabForPage(int position) {
            // Maps any page to its pack index through findPackIndex, which gives 0 for a right not
            // found in any pack.
            return PrivilegeDetailPage.this.findPackIndex((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position), PrivilegeDetailPage.this.packs);
        }

        @Override
        public String getTabTitle(int tab) {
            return PrivilegeDetailPage.this.packs.get(tab).title;
        }

        @Override
        public int getCount() {
            // The tab count is the number of packs kept by applyPacks, which holds only packs that
            // contributed at least one right.
            return PrivilegeDetailPage.this.packs.size();
        }
    }

    class SetTabClickListener implements View.OnClickListener {
        /**
         * The set this tab jumps to. updateSetTabs attaches listeners only for sets with at least
         * one right, so get(0) in onClick has an element.
         */
        final PrivilegeSet privilegeSet;

        SetTabClickListener(PrivilegeSet privilegeSet) {
            this.privilegeSet = privilegeSet;
        }

        @Override
        public void onClick(View view) {
            List<PrivilegeRight> list = this.privilegeSet.rights;
            PrivilegeRight privilegeRight = list.get(0);
            // Finds the set's first right in the flattened list by equals and moves the pager
            // there. If no page matches, the click does nothing.
            for (int i = 0; i < PrivilegeDetailPage.this.rights.size(); i++) {
                if (privilegeRight.equals(PrivilegeDetailPage.this.rights.get(i))) {
                    PrivilegeDetailPage.this.viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PrivilegeDetailPage privilegeDetailPage = PrivilegeDetailPage.this;
            // Exposure is reported for the scrolled page only while the pager is idle. During a
            // drag or a settle the report is left to the idle transition in
            // onPageScrollStateChanged, which sends the same event with the right's name and code.
            if (privilegeDetailPage.scrollState == 0) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position)).name);
                arrayList.add(((PrivilegeRight) PrivilegeDetailPage.this.rights.get(position)).code + "");
                StatHelper.reportParams(277970, arrayList);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the set strip and the dots in step with the selected page.
            PrivilegeDetailPage.this.updateSetTabs();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            PrivilegeDetailPage.this.scrollState = state;
            // When a scroll comes to rest, the right now shown is reported once.
            if (state == 0) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.viewPager.getCurrentItem())).name);
                arrayList.add(((PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.viewPager.getCurrentItem())).code + "");
                StatHelper.reportParams(277970, arrayList);
            }
        }
    }

    /**
     * Reloads membership info through VipInfoProvider, then rebinds the page on the UI thread so
     * the adapter re-evaluates membership for the right being shown.
     */
    class RefreshVipInfoTask implements Runnable {

        class RefreshDataTask implements Runnable {
            RefreshDataTask() {
            }

            @Override
            public void run() {
                // Rebinding needs a current right, so nothing happens while the rights list is
                // empty. The stored packs, already filtered by applyPacks, are passed back in
                // together with the current page's right, so the same page stays selected after
                // the rebuild.
                if (PrivilegeDetailPage.this.packs != null && !PrivilegeDetailPage.this.rights.isEmpty()) {
                    PrivilegeDetailPage privilegeDetailPage = PrivilegeDetailPage.this;
                    privilegeDetailPage.setData(privilegeDetailPage.dataMode, PrivilegeDetailPage.this.packs, (PrivilegeRight) PrivilegeDetailPage.this.rights.get(PrivilegeDetailPage.this.viewPager.getCurrentItem()));
                }
            }
        }

        RefreshVipInfoTask() {
        }

        @Override
        public void run() {
            // The result replaces vipInfo before the UI post, so applyPacks reads the refreshed
            // membership.
            PrivilegeDetailPage.this.vipInfo = VipInfoProvider.queryVipInfo(VipManager.getInstance().appInfo.getProductId(), true, true, null);
            UiThreadRunner.post(new RefreshDataTask());
        }
    }

    class ReturnClickListener implements View.OnClickListener {
        ReturnClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The config is looked up at click time, so a listener registered in initView works
            // once bindConfig has run. Before that, clicks are ignored.
            if (PrivilegeDetailPage.this.config != null) {
                PrivilegeDetailPage.this.config.getReturnClickListener().onClick(view);
            }
        }
    }

    class GainButtonClickListener implements View.OnClickListener {
        GainButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (PrivilegeDetailPage.this.config != null) {
                PrivilegeDetailPage.this.config.getButtonClickListener().onClick(view);
            }
        }
    }

    /**
     * Each constructor runs initView, which inflates the layout and wires the listeners. No data
     * is shown until bindConfig.
     */
    public PrivilegeDetailPage(Activity activity) {
        super(activity);
        initView(activity);
    }

    private void initTabLayout() {
        this.packTabLayout.setOnTabSelectedChangeListener(new TabSelectedListener());
        this.packTabLayout.setCustomTabView(new TabTitleProvider());
        // Pack tabs use a 3dp indicator with no bottom border, in a fixed light gold colour.
        this.packTabLayout.setIndicatorThickness(DisplayUtils.dpToPx(this.activity, 3.0f));
        this.packTabLayout.setBottomBorderThickness(0);
        this.packTabLayout.setSelectedIndicatorColors(Color.parseColor("#FFFFE6A6"));
        this.packTabLayout.setIndicatorLeftLeft(DisplayUtils.dpToPx(this.activity, 9.0f));
    }

    private void initPageChangeListener() {
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Builds one set tab: a fixed 104×28dp, 12sp label with 10dp by 4dp padding, centred inside a
     * wrapping LinearLayout. The caller chooses colour and background to mark the current set.
     */
    private View createSetTab(PrivilegeSet privilegeSet, String textColor, int backgroundResId) {
        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(this.activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12.0f);
        textView.setText(privilegeSet.title);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(backgroundResId));
        textView.setTextColor(Color.parseColor(textColor));
        textView.setPadding(DisplayUtils.dpToPx(this.activity, 10.0f), DisplayUtils.dpToPx(this.activity, 4.0f), DisplayUtils.dpToPx(this.activity, 10.0f), DisplayUtils.dpToPx(this.activity, 4.0f));
        textView.setWidth(DisplayUtils.dpToPx(this.activity, 104.0f));
        textView.setHeight(DisplayUtils.dpToPx(this.activity, 28.0f));
        linearLayout.addView(textView);
        return linearLayout;
    }

    private void updateIndex(PrivilegeSet privilegeSet, PrivilegeRight privilegeRight) {
        // The dot row is cleared first and stays empty when either argument is null. Otherwise it
        // gets one dot per right of the set, and the dot for the given right is drawn as the wide,
        // long drawable.
        this.indexLayout.removeAllViews();
        if (privilegeSet != null && privilegeRight != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.selectedIndicatorWidth, this.selectedIndicatorHeight);
            int margin = this.itemMargin;
            layoutParams.setMargins(margin, 0, margin, 0);
            LinearLayout.LayoutParams smallLayoutParams = new LinearLayout.LayoutParams(this.smallIndicatorWidth, this.smallIndicatorHeight);
            int smallMargin = this.itemMargin;
            smallLayoutParams.setMargins(smallMargin, 0, smallMargin, 0);
            for (PrivilegeRight item : privilegeSet.rights) {
                ImageView imageView = new ImageView(this.activity);
                if (item.equals(privilegeRight)) {
                    imageView.setImageResource(VipDrawableIds.epvip_black_long);
                    this.indexLayout.addView(imageView, layoutParams);
                } else {
                    imageView.setImageResource(VipDrawableIds.epvip_black_radius);
                    this.indexLayout.addView(imageView, smallLayoutParams);
                }
            }
        }
    }

    /**
     * Sums the rights in the valid sets of every pack before packIndex. This equals the pager
     * index of that pack's first right, because applyPacks adds rights in the same order. For
     * example, packs with 3 and 4 valid rights give 0 for index 0 and 3 for index 1. An index at
     * or beyond the size gives the total of all packs.
     */
    private int countRightsBefore(int packIndex, List<PrivilegePack> list) {
        int count = 0;
        for (int i = 0; i < list.size() && i != packIndex; i++) {
            PrivilegePack privilegePack = list.get(i);
            for (PrivilegeSet privilegeSet : privilegePack.sets) {
                if (privilegeSet.isValid()) {
                    count += privilegeSet.rights.size();
                }
            }
        }
        return count;
    }

    /**
     * Returns the index of the first pack whose valid sets contain the right, matched by equals. A
     * null right or one that is not found gives 0.
     */
    private int findPackIndex(PrivilegeRight privilegeRight, List<PrivilegePack> list) {
        for (int i = 0; i < list.size(); i++) {
            for (PrivilegeSet privilegeSet : list.get(i).sets) {
                if (!privilegeSet.isValid()) {
                    continue;
                }
                for (PrivilegeRight item : privilegeSet.rights) {
                    if (privilegeRight != null && item.equals(privilegeRight)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds packs and rights from scratch. Rights are taken from valid sets only, in list
     * order, and a pack is kept only if it contributed at least one right, so tab indices line up
     * with countRightsBefore and findPackIndex.
     */
    private void applyPacks(List<PrivilegePack> list, PrivilegeRight privilegeRight) {
        this.packs = new ArrayList();
        this.rights = new ArrayList();
        boolean isSVip = false;
        int currentIndex = 0;
        for (PrivilegePack privilegePack : list) {
            for (PrivilegeSet privilegeSet : privilegePack.sets) {
                if (privilegeSet.isValid()) {
                    for (PrivilegeRight item : privilegeSet.rights) {
                        // The start page is matched by id rather than equals. If several rights
                        // share the id, the last one wins, and with no match the pager starts at
                        // page 0.
                        if (privilegeRight != null && item.id == privilegeRight.id) {
                            currentIndex = this.rights.size();
                        }
                        this.rights.add(item);
                        if (!this.packs.contains(privilegePack)) {
                            this.packs.add(privilegePack);
                        }
                    }
                }
            }
        }
        if (this.config != null && !TextUtils.isEmpty(this.config.getGainText())) {
            this.gainText.setText(this.config.getGainText());
        }
        // Base membership counts when memberStatus is 1. The plus tier is read from the first plus
        // entry with status 2, and the top tier from the first sVip entry with memberType 1.
        boolean isVip = this.vipInfo != null && this.vipInfo.memberStatus == 1;
        SVipInfo sVipInfo = null;
        List<VIPPlusInfo> plusInfoList;
        VIPPlusInfo plusInfo;
        if (this.vipInfo != null && (plusInfoList = this.vipInfo.vipPlusInfoList) != null && plusInfoList.size() > 0) {
            plusInfo = this.vipInfo.vipPlusInfoList.get(0);
        } else {
            plusInfo = null;
        }
        boolean isVipPlus = plusInfo != null && plusInfo.memberStatus == 2;
        if (this.vipInfo != null) {
            List<SVipInfo> sVipInfoList = this.vipInfo.sVipInfoList;
            if (sVipInfoList != null && sVipInfoList.size() > 0) {
                sVipInfo = this.vipInfo.sVipInfoList.get(0);
            }
        }
        if (sVipInfo != null && sVipInfo.memberType == 1) {
            isSVip = true;
        }
        // the membership shown depends on the requested vip type
        if (this.vipType == 2) {
            isVip = isVipPlus;
        } else if (this.vipType == 3) {
            isVip = isSVip;
        }
        // The adapter gets its rights before setViewPager, so the tab layout attaches to a pager
        // that already has its pages. The current item must be set before updateSetTabs, which
        // reads it to find the set and the dot. Because of that read, rights must not be empty
        // here.
        this.pagerAdapter.setRights(this.rights, this.config, isVip);
        this.packTabLayout.setNeedTriggerOnPageChangeListener(new PackTabTrigger());
        this.packTabLayout.setViewPagerMocker(new PackTabMocker());
        this.packTabLayout.setViewPager(this.viewPager);
        this.viewPager.setCurrentItem(currentIndex);
        updateSetTabs();
        this.pagerAdapter.notifyDataSetChanged();
    }

    private void updateSetTabs() {
        // Collects every valid, non-empty set of the pack that holds the current right, matched by
        // id, and remembers the set that contains that right.
        this.sets.clear();
        PrivilegeSet currentSet = null;
        for (PrivilegePack privilegePack : this.packs) {
            for (PrivilegeSet privilegeSet : privilegePack.sets) {
                if (!privilegeSet.isValid()) {
                    continue;
                }
                for (PrivilegeRight privilegeRight : privilegeSet.rights) {
                    if (this.rights.get(this.viewPager.getCurrentItem()).id == privilegeRight.id) {
                        for (PrivilegeSet packSet : privilegePack.sets) {
                            if (!packSet.isValid() || packSet.rights.size() <= 0) {
                                continue;
                            }
                            this.sets.add(packSet);
                        }
                        currentSet = privilegeSet;
                    }
                }
            }
        }
        updateIndex(currentSet, this.rights.get(this.viewPager.getCurrentItem()));
        // The set strip is shown only when the pack has two or more sets and the config allows
        // tabs.
        if (this.sets.size() <= 1 || !this.config.isTabVisible()) {
            this.setTabLayout.setVisibility(GONE);
            return;
        }
        this.setTabLayout.setVisibility(VISIBLE);
        this.setTabLayout.removeAllViews();
        // Three tabs fill the screen width minus a 12dp margin on each side. For example, 1080px
        // wide at 3x density gives (1080 − 72) / 3 = 336px per tab.
        int tabWidth = (ScreenUtils.getScreenWidth() - DisplayUtils.dpToPx(this.activity, 12.0f) * 2) / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (PrivilegeSet privilegeSet : this.sets) {
            if (!privilegeSet.isValid()) {
                continue;
            }
            // The current set's tab gets the selected style and no click action. The other tabs
            // jump to their set's first right.
            if (privilegeSet.id == currentSet.id) {
                View selectedTab = createSetTab(privilegeSet, this.selectedTextColor, this.selectedTabBackground);
                selectedTab.setOnClickListener((View.OnClickListener) null);
                this.setTabLayout.addView(selectedTab, layoutParams);
            } else {
                View setTab = createSetTab(privilegeSet, this.unselectedTextColor, this.unselectedTabBackground);
                this.setTabLayout.addView(setTab, layoutParams);
                setTab.setOnClickListener(new SetTabClickListener(privilegeSet));
            }
        }
    }

    private void applySets(List<PrivilegeSet> list, PrivilegeRight privilegeRight) {
        // In set mode the list is only stored, for TabTitleProvider to read. The pager and tab
        // layouts are not rebuilt.
        this.sets = list;
    }

    private void initView(Activity activity) {
        this.activity = activity;
        // The dots derive from one 6dp unit. At 3x density that is 18px, which gives 18×18 dots, a
        // 36×18 selected dot and 9px margins on each side.
        int indicatorSize = DisplayUtils.dpToPx(activity, 6.0f);
        this.itemMargin = indicatorSize / 2;
        this.selectedIndicatorHeight = indicatorSize;
        this.smallIndicatorHeight = indicatorSize;
        this.selectedIndicatorWidth = indicatorSize * 2;
        this.smallIndicatorWidth = indicatorSize;
        // The layout is inflated with the context that VipManager resolves for the activity, so
        // resource ids from LayoutIds and ViewIds come from that context.
        View inflate = LayoutInflater.from(VipManager.getInstance().resolveContext(activity)).inflate(LayoutIds.epvip_layout_privilege_detail_page, (ViewGroup) null);
        addView(inflate);
        ImageView imageView = (ImageView) inflate.findViewById(ViewIds.privilege_detail_page_return);
        this.returnButton = imageView;
        imageView.setOnClickListener(new ReturnClickListener());
        this.titleBar = inflate.findViewById(ViewIds.privilege_detail_page_titlebar);
        this.packTabLayout = (SmartTabLayout) inflate.findViewById(ViewIds.pack_tab);
        initTabLayout();
        this.setTabLayout = (LinearLayout) inflate.findViewById(ViewIds.set_tab);
        ViewPager pager = (ViewPager) inflate.findViewById(ViewIds.privilege_viewpager);
        this.viewPager = pager;
        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        PrivilegePagerAdapter adapter = new PrivilegePagerAdapter(this.activity);
        this.pagerAdapter = adapter;
        this.viewPager.setAdapter(adapter);
        this.indexLayout = (LinearLayout) inflate.findViewById(ViewIds.privilege_index);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(ViewIds.privilege_btn);
        this.gainButton = linearLayout;
        linearLayout.setOnClickListener(new GainButtonClickListener());
        this.gainButtonIcon = (ImageView) inflate.findViewById(ViewIds.privilege_btn_icon);
        this.gainText = (TextView) inflate.findViewById(ViewIds.vip_gain_text);
        initPageChangeListener();
    }

    /**
     * Must run after construction and before data can show. It applies the config's appearance,
     * then reads the intent and binds data through setData. Colour strings go through
     * Color.parseColor, and resource ids are used only when positive.
     */
    public void bindConfig(PrivilegeDetailConfig privilegeDetailConfig) {
        this.config = privilegeDetailConfig;
        if (privilegeDetailConfig != null && privilegeDetailConfig.getBackgroundResId() > 0) {
            this.gainButton.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(privilegeDetailConfig.getBackgroundResId()));
        }
        if (privilegeDetailConfig != null && !privilegeDetailConfig.isTabVisible()) {
            this.packTabLayout.setVisibility(GONE);
            this.setTabLayout.setVisibility(GONE);
        }
        if (privilegeDetailConfig != null && !TextUtils.isEmpty(privilegeDetailConfig.getGainTextColor())) {
            this.gainText.setTextColor(Color.parseColor(privilegeDetailConfig.getGainTextColor()));
        }
        if (privilegeDetailConfig != null && !TextUtils.isEmpty(privilegeDetailConfig.getGainText())) {
            this.gainText.setText(privilegeDetailConfig.getGainText());
        }
        if (privilegeDetailConfig != null && !TextUtils.isEmpty(privilegeDetailConfig.getTitleBarColor())) {
            this.titleBar.setBackgroundColor(Color.parseColor(privilegeDetailConfig.getTitleBarColor()));
            this.packTabLayout.setBackgroundColor(Color.parseColor(privilegeDetailConfig.getTitleBarColor()));
        }
        if (privilegeDetailConfig != null && privilegeDetailConfig.getButtonIconResId() > 0) {
            this.gainButtonIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(privilegeDetailConfig.getButtonIconResId()));
        }
        Intent intent = this.activity.getIntent();
        // PDPK_TR names a right to open on. PDPK_TS and PDPK_TP name a set or pack instead, and
        // PDPK_VT chooses the membership tier, defaulting to 1.
        PrivilegeRight privilegeRight = (PrivilegeRight) intent.getParcelableExtra("PDPK_TR");
        PrivilegeSet privilegeSet = (PrivilegeSet) intent.getParcelableExtra("PDPK_TS");
        PrivilegePack privilegePack = (PrivilegePack) intent.getParcelableExtra("PDPK_TP");
        this.vipType = intent.getIntExtra("PDPK_VT", 1);
        // Entry exposure is reported for the right passed directly, before any pack or set below
        // replaces it.
        if (privilegeRight != null) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(privilegeRight.name);
            arrayList.add(privilegeRight.code + "");
            StatHelper.reportParams(277969, arrayList);
        }
        // a pack or set passed in selects its first right
        if (privilegePack != null && privilegePack.sets != null) {
            // A pack wins over a set. Its first valid set with at least one right gives the start
            // right, and with none, the right from PDPK_TR is kept.
            for (PrivilegeSet item : privilegePack.sets) {
                if (item.isValid() && item.rights != null && item.rights.size() > 0) {
                    privilegeRight = item.rights.get(0);
                    break;
                }
            }
        } else if (privilegeSet != null && privilegeSet.rights != null && privilegeSet.rights.size() > 0) {
            privilegeRight = privilegeSet.rights.get(0);
        }
        // Membership starts from the provider's getVipInfo. RefreshVipInfoTask replaces it later
        // with a fresh query.
        this.vipInfo = VipInfoProvider.getVipInfo();
        // The mode defaults to pack mode, and nothing is bound when the list for the mode is
        // absent.
        int mode = intent.getIntExtra("PDPK_SM", 1);
        ArrayList<PrivilegePack> packList = intent.getParcelableArrayListExtra("PDPK_PL");
        ArrayList<PrivilegeSet> setList = intent.getParcelableArrayListExtra("PDPK_PL");
        if (mode == 1 && packList != null) {
            setData(mode, packList, privilegeRight);
        } else if (mode == 2 && setList != null) {
            setData(mode, setList, privilegeRight);
        }
    }

    /**
     * Records the mode even when it is neither 1 nor 2, in which case no data is applied.
     */
    public void setData(int mode, Object data, PrivilegeRight privilegeRight) {
        this.dataMode = mode;
        if (mode == 1) {
            applyPacks((List) data, privilegeRight);
        } else if (mode == 2) {
            applySets((List) data, privilegeRight);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Marks the page as fresh so the following onResume skips the reload.
        this.justCreated = true;
    }

    @Override
    public void doResumeRunnable() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onResume(boolean firstResume) {
        // the first resume after creation keeps the data bound from the intent
        if (this.justCreated) {
            this.justCreated = false;
            return;
        }
        ServiceManager.getService(ThreadManager.class).addUrgentTask(new RefreshVipInfoTask(), "bannerView_loadingData");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    public PrivilegeDetailPage(Activity activity, @Nullable AttributeSet attributeSet) {
        super(activity, attributeSet);
        initView(activity);
    }

    public PrivilegeDetailPage(Activity activity, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(activity, attributeSet, defStyleAttr);
        initView(activity);
    }
}
