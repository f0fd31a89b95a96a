/*
 * Drives a ViewPager for the VIP center with two long-lived page views: a VipTabView for normal
 * tabs and a VipPanelView for tabs flagged isSecondary. instantiateItem binds each tab model into
 * the view its flag selects and adds that view to the container. A LifecycleDispatcher holds
 * whichever page views are registered, and the adapter's LifecycleListener callbacks are forwarded
 * to it, so host lifecycle events reach only registered pages. switchPage and applyShowMode decide
 * which page is registered, while the setters pass configuration straight to one or both page
 * views.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vipui.api.page.VIPCenterConfig;
import com.tencent.ep.vipui.api.page.VIPCenterPage;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleListener;
import vip.pay.VipCenterView;
import vip.pay.VipPanelView;
import vip.pay.VipTabView;

import java.util.ArrayList;
import java.util.List;

public class VipCenterPagerAdapter extends PagerAdapter implements LifecycleListener {

    private static final String TAG = "VIP-" + VipCenterPagerAdapter.class.getSimpleName();

    private Context context;
    /**
     * Tab models in pager order, replaced as a whole by setTabs; never null, because setTabs
     * ignores a null list.
     */
    private List<VipCenterTabModel> tabs = new ArrayList<>();
    private VipTabView normalPage;
    private VipPanelView plusPage;
    /**
     * Passed to bindPageInfo for every tab and updated only by setTabs.
     */
    private boolean expandable = true;
    /**
     * Last non-null list from setPrivileges, handed to plusPage each time a secondary tab is
     * instantiated; null until first set.
     */
    private List<PrivilegePack> privileges;
    /**
     * Forwards lifecycle calls to the page views currently registered with it.
     */
    private LifecycleDispatcher pageManager;

    /**
     * Creates both page views once, and every tab of a kind reuses that instance. The context must
     * be an Activity, otherwise the casts throw ClassCastException.
     */
    public VipCenterPagerAdapter(Context context) {
        this.context = context;
        normalPage = new VipTabView((Activity) this.context);
        plusPage = new VipPanelView((Activity) this.context);
        pageManager = new LifecycleDispatcher();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Calls lockPay on the normal page only; the plus page is left untouched.
     */
    public void releasePage() {
        if (normalPage != null) {
            normalPage.lockPay();
        }
    }

    /**
     * Moves lifecycle ownership to the page at position: 0 means the normal page and any other
     * position the plus page. The page being left is unregistered and given pause then stop. The
     * dispatcher then sends start and resume to whatever remains registered. plusPage hears the
     * index change in every case.
     */
    public void switchPage(int position) {
        plusPage.onIndexChanged(position);

        if (position == 0) {
            pageManager.removeListener(plusPage);
            pageManager.addListener(normalPage);
            plusPage.onPause();
            plusPage.onStop();
        } else {
            pageManager.removeListener(normalPage);
            pageManager.addListener(plusPage);
            normalPage.onPause();
            normalPage.onStop();
        }

        pageManager.dispatchStart();
        pageManager.dispatchResume();
    }
    
    public void setBackgroundImage(Bitmap image) {
        if (normalPage != null) {
            normalPage.setBackgroundBitmap(image);
        }
        if (plusPage != null) {
            plusPage.setBackgroundBitmap(image);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VipCenterTabModel dataInfo = tabs.get(position);
        // Both kinds return a shared instance, so a tab's view is simply the page view its
        // isSecondary flag selects.
        VipCenterView view = dataInfo.isSecondary ? plusPage : normalPage;
        view.bindPageInfo(dataInfo, expandable);
        // Privileges are rebound on each instantiation, so a list set after the last bind reaches
        // the plus page once the pager rebuilds its items.
        if (dataInfo.isSecondary && plusPage != null) {
            plusPage.setPrivilegePacks(privileges);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null list is ignored and the previous one kept. notifyDataSetChanged together with
     * getItemPosition returning POSITION_NONE makes the pager re-instantiate items, which pushes
     * the list into plusPage.
     */
    public void setPrivileges(List<PrivilegePack> privileges) {
        if (privileges == null) {
            return;
        }
        this.privileges = privileges;
        notifyDataSetChanged();
    }

    /**
     * Null is ignored, so both tabs and expandable keep their old values.
     */
    public void setTabs(List<VipCenterTabModel> tabs, boolean expandable) {
        if (tabs == null) {
            return;
        }
        this.expandable = expandable;
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    public void setCollapsed(boolean collapsed) {
        if (normalPage != null) {
            normalPage.setReverseOrder(collapsed);
        }
    }

    /**
     * Gives the mode to both pages, then registers one of them with the dispatcher. The plus page
     * is chosen when bit value 4 is set and either bit value 32 is set or bit value 2 is clear;
     * otherwise the normal page is chosen. For example, 36 and 4 pick the plus page and 6 picks
     * the normal page. The other page is not removed here.
     */
    public void applyShowMode(int showMode) {
        if (normalPage != null) {
            normalPage.setShowMode(showMode);
        }
        if (plusPage != null) {
            plusPage.setShowMode(showMode);
        }

        // Shift binds tighter than &, so this tests bit value 32 of showMode (4 shifted left by
        // 3).
        boolean payVip = (showMode >> 3 & 4) > 0;
        boolean showVip = (showMode & 4) > 0;
        if (payVip && showVip || showVip && (showMode & 2) == 0) {
            pageManager.addListener(plusPage);
        } else {
            pageManager.addListener(normalPage);
        }

    }

    public void addPlusView(View view, int location) {
        if (normalPage != null) {
            normalPage.addTabView(view, location);
        }
    }

    public void addPlusViewWithParams(View view, LinearLayout.LayoutParams params) {
        if (normalPage != null) {
            normalPage.addTabView(view, params);
        }
    }

    public void setDownloadService(VIPCenterConfig.DownloadService downloadService) {
        plusPage.setDownloadService(downloadService);
    }

    public void setNormalScrollListener(VIPCenterPage.VIPTabScrollListener listener) {
        if (normalPage != null) {
            normalPage.setOnScrollListener(listener);
        }
    }

    public void setPlusScrollListener(VIPCenterPage.VIPTabScrollListener listener) {
        if (plusPage != null) {
            plusPage.setOnScrollListener(listener);
        }
    }

    public void setPlusPrivilegeListener(VIPCenterPage.PrivilegeListener listener) {
        if (plusPage != null) {
            plusPage.setVIPPlusPrivilegeListener(listener);
        }
    }

    public void setAppName(String appName) {
        if (normalPage != null) {
            normalPage.setPageTitle(appName);
        }
        if (plusPage != null) {
            plusPage.setPageTitle(appName);
        }
    }

    public void expandAppList(boolean expand) {
        plusPage.setAppListExpand(expand);
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (normalPage != null) {
            normalPage.addPageChangeListener(listener);
        }
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader loader) {
    }

    /**
     * Returns null, so the pager keeps no state across recreation; restoreState ignores whatever
     * it receives.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwarded to the dispatcher, so only registered pages receive it; the same holds for
        // every lifecycle callback below.
        pageManager.dispatchNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pageManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doResumeRunnable() {
        pageManager.postResumeRunnables();
    }

    /**
     * The fake flag is ignored, and resume is dispatched either way.
     */
    @Override
    public void onResume(boolean fake) {
        pageManager.dispatchResume();
    }

    @Override
    public void onStop() {
        pageManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        pageManager.dispatchDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        pageManager.dispatchCreate(bundle);
    }

    @Override
    public void onPause() {
        pageManager.dispatchPause();
    }

    @Override
    public void onStart() {
        pageManager.dispatchStart();
    }

    /**
     * POSITION_NONE marks every item as changed, so notifyDataSetChanged makes the pager destroy
     * and re-instantiate all items and rebind the current tab models.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
