/*
 * Builds a VIP center panel on VipCenterView: a coupon banner, an expandable app list and the
 * product selector, then a block of title images, a primary index of privilege packs and a column
 * of pack views. A copy of the index sits over the panel as a sticky header, shown once the scroll
 * passes the primary index. setPrivilegePacks fills both indexes and the column. An index tap
 * scrolls to its pack, onScroll moves both selections to follow the scroll, and pack taps notify
 * an optional listener and open a detail page. Scrolling and tab binding send statistics, each at
 * most once per id.
 */
package vip.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.VipDrawableIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;
import vip.coupon.CouponResultCallback;
import vip.coupon.ShowCoupon;
import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeModel;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.page.VIPCenterConfig;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.privilegenew.GiftGridNPrivilegePackView;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeActionListener;
import com.tencent.ep.vipui.api.privilegenew.PrivilegePackView;
import com.tencent.ep.vipui.api.upgrade.CouponBanner;
import com.tencent.ep.vipui.impl.vipcenterpage.ExpandableAppListView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterTabModel;
import com.tencent.ep.vipui.impl.vipcenterpage.VipPlusAppDetailView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VipPanelView extends VipCenterView {
    private static final String TAG = "VIP-" + VipPanelView.class.getSimpleName();
    /**
     * Index of packs inside the scrolling content. Its top marks where the sticky copy appears,
     * and its height offsets scroll targets.
     */
    private PrivilegePackListView primaryList;
    /**
     * Sticky copy of the index, added to this view rather than to the scroll content. It stays
     * hidden until onScroll passes primaryList.
     */
    private PrivilegePackListView secondaryList;
    private LinearLayout packContainer;
    private LinearLayout contentLayout2;
    private ExpandableAppListView appListView;
    private CouponBanner couponBanner;
    private List<PrivilegePack> privilegePacks;
    /**
     * Pack views in the same order as privilegePacks, each tagged with its PrivilegePack.
     * setPrivilegePacks rebuilds it, and scrollToPack and onScroll read it by index.
     */
    private List<PrivilegePackView> packViews = new ArrayList<>();
    /**
     * App detail views that reportExposure checks for visibility on each scroll.
     */
    private List<VipPlusAppDetailView> exposureViews;
    /**
     * reportedPrivilegeIds keys on PrivilegeModel id; the app, checked and unchecked sets key on
     * appId. Each stat therefore fires at most once per id for the life of this view.
     */
    private Set<Integer> reportedPrivilegeIds;
    private Set<Integer> reportedAppIds;
    private Set<Integer> reportedChecked;
    private Set<Integer> reportedUnchecked;
    /**
     * Stat ids already sent by bindPageInfo; this set is created with the field rather than in
     * initViews.
     */
    private Set<Integer> reportedStatIds = new HashSet<>();
    private VIPCenterConfig.DownloadService downloadService;
    /**
     * Optional. When null, set, pack and right taps still open detail pages as they would
     * otherwise, but no listener is notified, and life-package views get no welfare bound.
     */
    private VIPCenterPage.PrivilegeListener vipPlusListener;

    public void onIndexChanged(int index) {
    }

    public VipPanelView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    public VipPanelView(@NonNull Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        initViews(activity);
    }

    public VipPanelView(@NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        initViews(activity);
    }

    /**
     * Finds the pack view whose tagged pack has the same id as privilegePacks[index] and scrolls
     * to it. When no view matches, nothing scrolls.
     */
    private void scrollToPack(final PrivilegePackListView packListView, final int index) {
        for (int i = 0; i < packViews.size(); i++) {
            View childView = packViews.get(i);
            PrivilegePack pack = (PrivilegePack) childView.getTag();
            if (pack.id == privilegePacks.get(index).id) {
                // Subtracting the index height keeps the pack clear of the sticky header: a pack
                // 1200px down with a 150px primaryList scrolls to 1050.
                int viewTop = getViewTop(childView) - primaryList.getHeight();
                scrollView.smoothScrollTo(0, viewTop);
                break;
            }
        }
    }

    /**
     * For every app detail view, sends a stat the first time its privilege area, each shown
     * privilege and its check button are seen inside scrollView. The stat id depends on the app:
     * appId 3 and appId 30 have their own ids, and every other app shares a default.
     */
    private void reportExposure() {
        for (VipPlusAppDetailView appDetailView : exposureViews) {
            if (ViewUtils.isVisibleInScrollView(appDetailView.getPrivilegeViewArea(), scrollView)) {
                AppModel appModel = appDetailView.getAppModel();
                if (!reportedAppIds.contains(appModel.appId)) {
                    ArrayList<String> msgList = new ArrayList<>();
                    msgList.add(payListener.getTitle());
                    int statId = 276313;
                    if (appModel.appId == 3) {
                        statId = 276322;
                    } else if (appModel.appId == 30) {
                        statId = 276331;
                    }
                    StatHelper.reportParams(statId, msgList);
                    reportedAppIds.add(appModel.appId);
                }
                for (PrivilegeModel model : appDetailView.getShowPrivilegeModels()) {
                    // Keyed by privilege id alone, so a privilege id shown under two apps is
                    // reported only under the first one seen.
                    if (!reportedPrivilegeIds.contains(model.id)) {
                        ArrayList<String> msgList = new ArrayList<>();
                        msgList.add(payListener.getTitle());
                        msgList.add(model.title);
                        int statId = 276314;
                        if (appModel.appId == 3) {
                            statId = 276323;
                        } else if (appModel.appId == 30) {
                            statId = 276332;
                        }
                        StatHelper.reportParams(statId, msgList);
                        reportedPrivilegeIds.add(model.id);
                    }
                }
            }
            // The button is handled apart from the privilege area. It only needs to be VISIBLE and
            // itself inside scrollView, even when the area is not.
            if (appDetailView.getButton().getVisibility() == View.VISIBLE) {
                AppModel appModel = appDetailView.getAppModel();
                // The button's tag must hold a non-null Boolean, true for checked. Checked and
                // unchecked are tracked in separate sets, so an app whose button changes state can
                // report both.
                if ((Boolean) appDetailView.getButton().getTag()) {
                    if (!reportedChecked.contains(appModel.appId) &&
                            ViewUtils.isVisibleInScrollView(appDetailView.getButton(), scrollView)) {
                        ArrayList<String> msgList = new ArrayList<>();
                        msgList.add(payListener.getTitle());
                        int statId = 276320;
                        if (appModel.appId == 3) {
                            statId = 276329;
                        } else if (appModel.appId == 30) {
                            statId = 276338;
                        }
                        StatHelper.reportParams(statId, msgList);
                        reportedChecked.add(appModel.appId);
                    }
                }
                if (!(Boolean) appDetailView.getButton().getTag()) {
                    if (!reportedUnchecked.contains(appModel.appId) &&
                            ViewUtils.isVisibleInScrollView(appDetailView.getButton(), scrollView)) {
                        ArrayList<String> msgList = new ArrayList<>();
                        msgList.add(payListener.getTitle());
                        int statId = 276318;
                        if (appModel.appId == 3) {
                            statId = 276327;
                        } else if (appModel.appId == 30) {
                            statId = 276336;
                        }
                        StatHelper.reportParams(statId, msgList);
                        reportedUnchecked.add(appModel.appId);
                    }
                }
            }
        }
    }

    /**
     * Called by every constructor right after super, relying on contentLayout and productSelect
     * from VipCenterView. The order of the addView calls sets the vertical order of the content.
     */
    private void initViews(Activity activity) {
        couponBanner = new CouponBanner(activity);
        // Starts hidden; showCoupon reveals it and playBottomAnimation hides it again.
        couponBanner.setVisibility(View.GONE);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(activity, 16.0F);
        params.rightMargin = DisplayUtils.dpToPx(activity, 16.0F);
        contentLayout.addView(couponBanner, params);

        appListView = new ExpandableAppListView(activity);
        // Starts hidden. This class only changes its expand state, never its visibility.
        appListView.setVisibility(View.GONE);
        contentLayout.addView(appListView);

        productSelect.setViewLocation(VIPCenterPage.DEFAULT_VIEW_LOCATION);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtils.dpToPx(activity, 10.0F);
        contentLayout.addView(productSelect, params);

        // The frame stacks contentLayout2 over the 120dp background image, so the titles and index
        // draw on top of it.
        FrameLayout frameLayout = new FrameLayout(activity);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(frameLayout, params);

        ImageView bgView = new ImageView(activity);
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageDrawable(
                VipManager.getInstance().getAppContext().getResources().getDrawable(
                        VipDrawableIds.epvip_app_list_bg));
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(activity,
                        120.0F));
        frameLayout.addView(bgView, frameLayoutParams);

        contentLayout2 = new LinearLayout(activity);
        contentLayout2.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(contentLayout2);

        ImageView titleView = new ImageView(activity);
        titleView.setImageDrawable(
                VipManager.getInstance().getAppContext().getResources().getDrawable(
                        VipDrawableIds.epvip_vipplus_app_list_title));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(activity, 16.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout2.addView(titleView, params);

        ImageView titleAppListView = new ImageView(activity);
        titleAppListView.setImageDrawable(
                VipManager.getInstance().getAppContext().getResources().getDrawable(
                        VipDrawableIds.epvip_vipplus_app_list_title_app_list));
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dpToPx(activity, 12.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout2.addView(titleAppListView, params);

        primaryList = new PrivilegePackListView(activity);
        contentLayout2.addView(primaryList);

        // The opaque white background keeps content scrolled beneath the sticky copy from showing
        // through.
        secondaryList = new PrivilegePackListView(activity);
        secondaryList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        secondaryList.setVisibility(View.GONE);
        // RelativeLayout params with a 56dp top margin set its position in this view; bindPageInfo
        // may push it further down.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = DisplayUtils.dpToPx(activity, 56.0F);
        addView(secondaryList, listParams);

        // Holds the pack views built by setPrivilegePacks, directly below primaryList.
        packContainer = new LinearLayout(activity);
        packContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout2.addView(packContainer);
        List<Integer> list = new ArrayList<>();
        exposureViews = new ArrayList<>();
        reportedPrivilegeIds = new HashSet<>();
        reportedAppIds = new HashSet<>();
        reportedUnchecked = new HashSet<>();
        reportedChecked = new HashSet<>();
    }

    /**
     * Replaces the packs shown in both indexes and in the pack column. A null list is ignored and
     * the previous packs stay. The list is kept by reference and passed whole in every detail
     * Intent, cast to ArrayList, so it must be an ArrayList.
     */
    public void setPrivilegePacks(List<PrivilegePack> privilegePacks) {
        if (privilegePacks == null) return;
        this.privilegePacks = privilegePacks;
        if (this.privilegePacks != null) {
            primaryList.setPacks(privilegePacks, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    scrollToPack(primaryList, position);
                }
            });
            secondaryList.setPacks(privilegePacks, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    scrollToPack(secondaryList, position);
                }
            });
            // Clearing both the container and packViews first stops repeated calls from stacking
            // old views. It also keeps packViews indexes matching privilegePacks.
            packContainer.removeAllViews();
            packViews.clear();
            for (final PrivilegePack pack : this.privilegePacks) {
                PrivilegePackView packView = new PrivilegePackView(activity);
                // pack.comment must be non-null here. Any other pack keeps the plain
                // PrivilegePackView created just above.
                if (pack.comment.equals("Privilege_LifePackage")) {
                    // Privilege_LifePackage 使用 GiftGridNPrivilegePackView 展示
                    GiftGridNPrivilegePackView giftGridNPrivilegePackView =
                            new GiftGridNPrivilegePackView(activity);
                    // The welfare is read only while building, so a listener set after this call
                    // does not bind it.
                    if (vipPlusListener != null && vipPlusListener.getWelfare() != null) {
                        giftGridNPrivilegePackView.bindWelfare(vipPlusListener.getWelfare());
                    }
                    packView = giftGridNPrivilegePackView;
                }
                // The tag is how scrollToPack maps a view back to its pack.
                packView.setTag(pack);
                packView.bindPack(pack, new PrivilegeActionListener() {
                    @Override
                    public void onSetClick(PrivilegeSet set) {
                        // The listener hears every set tap, even when the set cannot open a detail
                        // page.
                        if (vipPlusListener != null) {
                            vipPlusListener.onPrivilegeClick(pack, set, null);
                        }
                        if (!set.canOpenDetail()) {
                            return;
                        }
                        // All three handlers build the same detail Intent apart from the target
                        // extra: TS for a set, TP for a pack, TR for a right. Each also carries
                        // the full pack list under PL.
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TS", set);
                        intent.putParcelableArrayListExtra(
                                "PDPK_PL", (ArrayList) VipPanelView.this.privilegePacks);
                        VipManager.getInstance().uiProvider.getPageLauncher()
                                .launch(activity,
                                        1,
                                        intent);
                    }

                    @Override
                    public void onPackClick(PrivilegePack pack) {
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TP", pack);
                        intent.putParcelableArrayListExtra(
                                "PDPK_PL", (ArrayList) VipPanelView.this.privilegePacks);
                        VipManager.getInstance().uiProvider.getPageLauncher()
                                .launch(activity,
                                        1,
                                        intent);
                        // Unlike set and right taps, a pack tap always opens the detail page and
                        // tells the listener afterwards.
                        if (vipPlusListener != null) {
                            vipPlusListener.onPrivilegeClick(pack, null, null);
                        }
                    }

                    @Override
                    public void onRightClick(PrivilegeSet set, PrivilegeRight right) {
                        if (vipPlusListener != null) {
                            vipPlusListener.onPrivilegeClick(pack, set, right);
                        }
                        if (!set.canOpenDetail()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TR", right);
                        intent.putParcelableArrayListExtra(
                                "PDPK_PL", (ArrayList) VipPanelView.this.privilegePacks);
                        VipManager.getInstance().uiProvider.getPageLauncher()
                                .launch(activity,
                                        1,
                                        intent);
                    }
                });
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each pack view gets 6dp margins on both sides.
                params.rightMargin = DisplayUtils.dpToPx(activity, 6.0F);
                params.leftMargin = DisplayUtils.dpToPx(activity, 6.0F);
                packContainer.addView(packView, params);
                packViews.add(packView);
            }
            // placeholder
            View placeholder = new View(activity);
            // A 100dp empty view after the last pack adds scroll room below it. It is not in
            // packViews, so onScroll ignores it.
            LinearLayout.LayoutParams placeholderParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtils.dpToPx(activity, 100.0F));
            packContainer.addView(placeholder, placeholderParams);
        }
        // Reached on every non-null call: when the page's primary item is enabled, the app list is
        // collapsed.
        if (pageInfo.primaryItem.enabled) {
            appListView.setExpand(false);
        }
    }

    @Override
    public void onScroll(int x) {
        super.onScroll(x);
        // x is compared with content tops from getViewTop, so it acts as the vertical scroll
        // offset. Exposure is rechecked on every scroll.
        reportExposure();
        // The sticky index shows once the scroll reaches primaryList's top and hides again above
        // it.
        if (x >= getViewTop(primaryList)) {
            secondaryList.setVisibility(View.VISIBLE);
        } else {
            secondaryList.setVisibility(View.GONE);
        }
        // Walks the packs from the last one upward and selects the first match in both indexes.
        // When none matches, the selection is left as it was.
        for (int i = packViews.size() - 1; i >= 0; i--) {
            int top = getViewTop(packViews.get(i));
            int scrollViewHeight = scrollView.getHeight();
            int viewHeight = packViews.get(i).getHeight();
            // The last pack wins when the viewport bottom plus 20dp reaches past its bottom edge,
            // even if its top has not reached the header.
            if (i == packViews.size() - 1 &&
                    x + scrollViewHeight + DisplayUtils.dpToPx(activity, 20.0F) > top + viewHeight) {
                primaryList.setSelectedIndex(i);
                secondaryList.setSelectedIndex(i);
                break;
            } else if (x + secondaryList.getHeight() >= top) {
                primaryList.setSelectedIndex(i);
                secondaryList.setSelectedIndex(i);
                break;
            }
        }
    }

    @Override
    public void bindPageInfo(VipCenterTabModel tabModel, boolean initTab) {
        super.bindPageInfo(tabModel, initTab);
        // A positive tabModel.order is added in pixels to the 56dp margin, moving the sticky index
        // down. A zero or negative order leaves the current margin as it is, even if an earlier
        // call moved it.
        if (tabModel.order > 0) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) secondaryList.getLayoutParams();
            params.topMargin = tabModel.order + DisplayUtils.dpToPx(activity, 56.0F);
            secondaryList.setLayoutParams(params);
        }

        // Stats are skipped on the initial tab bind and when showMode is 6. Otherwise 276291 or
        // 276292 is sent, depending on primaryItem.enabled, plus 276293. reportedStatIds limits
        // each to one send per view.
        if (!initTab && showMode != 6) {
            ArrayList<String> msgList = new ArrayList<>();
            msgList.add(payListener.getTitle());
            if (tabModel.primaryItem.enabled) {
                if (!reportedStatIds.contains(276291)) {
                    StatHelper.reportParams(276291, msgList);
                    reportedStatIds.add(276291);
                }
            } else {
                if (!reportedStatIds.contains(276292)) {
                    StatHelper.reportParams(276292, msgList);
                    reportedStatIds.add(276292);
                }
            }
            if (!reportedStatIds.contains(276293)) {
                StatHelper.reportParams(276293, msgList);
                reportedStatIds.add(276293);
            }
        }
    }

    @Override
    public void onResume(boolean isVisible) {
        // isVisible is ignored and VipCenterView's onResume is not called.
        payHelper.dispatchResume();
    }

    public void playBottomAnimation() {
        // Hides the coupon banner and expands the app list, undoing what showCoupon sets.
        couponBanner.setVisibility(View.GONE);
        appListView.setExpand(true);
    }

    public void setAppListExpand(boolean expand) {
        appListView.setExpand(expand);
    }

    public void setDownloadService(VIPCenterConfig.DownloadService downloadService) {
        this.downloadService = downloadService;
    }

    public void setVIPPlusPrivilegeListener(VIPCenterPage.PrivilegeListener listener) {
        this.vipPlusListener = listener;
    }

    /**
     * Sums getTop of the view and of each ancestor up to the ScrollView's direct child, giving the
     * view's offset in the scroll content. The view must sit inside a ScrollView, or the walk runs
     * out of View parents. Example: tops of 40 for the view, 300 for its parent and 0 for the
     * ScrollView's child give 340.
     */
    public int getViewTop(View view) {
        int height = view.getTop();
        while (true) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ScrollView) {
                break;
            } else {
                view = (View) view.getParent();
                height += view.getTop();
            }
        }
        return height;
    }

    public void showCoupon(ShowCoupon showCoupon, CouponResultCallback callback) {
        // Shows the banner bound to the coupon, callback and payListener, then collapses the app
        // list.
        couponBanner.setVisibility(View.VISIBLE);
        couponBanner.bind(showCoupon, callback, payListener);
        appListView.setExpand(false);
    }
}
