/*
 * A VipCenterView variant whose content column starts with the product selector and then takes tab
 * views added by callers. Views that implement LifecycleListener are registered with payHelper as
 * they are added. The view pager gets the fixed id ViewIds.vip_tab_viewpager.
 */
package vip.pay;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lifecycle.LifecycleListener;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterTabModel;

public class VipTabView extends VipCenterView {
    private static final String TAG = "VIP-" + VipTabView.class.getSimpleName();

    public VipTabView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    public VipTabView(@NonNull Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        initViews(activity);
    }

    public VipTabView(@NonNull Activity activity, @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        productSelect.setViewLocation(VIPCenterPage.DEFAULT_VIEW_LOCATION);
        contentLayout.addView(productSelect);
        viewPager.setId(ViewIds.vip_tab_viewpager);
    }

    @Override
    public void bindPageInfo(VipCenterTabModel tabModel, boolean initTab) {
        super.bindPageInfo(tabModel, initTab);
    }

    /**
     * index is a position among contentLayout's current children, which include the productSelect
     * added in initViews.
     */
    public void addTabView(View view, int index) {
        contentLayout.addView(view, index);
        if (view instanceof LifecycleListener) {
            payHelper.addListener((LifecycleListener) view);
        }
    }

    public void addTabView(View view, LinearLayout.LayoutParams params) {
        if (params == null) {
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, params);
        }
        // Registration happens on each call, whichever overload adds the view.
        if (view instanceof LifecycleListener) {
            payHelper.addListener((LifecycleListener) view);
        }
    }
}
