/*
 * Builds the photo page's two-tab title: it inflates its own layout, fills the four base views,
 * then calls initContent and bindClicks in that order. It attaches and detaches its container on
 * the activity's tab_title1 group. On the first successful attach it makes that group taller by
 * the status bar height.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.util.ScreenUtils;

/**
 * 照片页的标题栏（双选项卡）。 管理自己的顶部视图，负责挂载到 tab_title1 或从中移除。
 */
public class PhotoTabTitle extends DualTabTitle {

    /**
     * Makes the status bar offset a one-time step; without it each reattach would add another
     * status bar height.
     */
    private boolean statusBarOffsetApplied = false;

    @Override
    public void removeFromParent() {
        // Removes only when attached, and looks up tab_title1 again on each call.
        if (container.getParent() != null) {
            ViewGroup parent = (ViewGroup) activity.findViewById(R.id.tab_title1);
            parent.removeView(container);
        }
    }

    @Override
    public void addToParent() {
        if (container.getParent() == null) {
            ViewGroup parent = (ViewGroup) activity.findViewById(R.id.tab_title1);

            // 为状态栏高度留出顶部空间
            int statusBarLength = ScreenUtils.getStatusBarHeight();
            ViewGroup.LayoutParams localBarLayoutParams;
            // Example: a parent 120 px tall with a 60 px status bar becomes 180 px tall with 60 px
            // top padding on the first attach; later attaches only add the view. If this throws,
            // the trace is printed, the container stays attached and the flag stays false.
            parent.addView(container);
            try {
                if (!statusBarOffsetApplied) {
                    localBarLayoutParams = parent.getLayoutParams();
                    localBarLayoutParams.height = localBarLayoutParams.height + statusBarLength;
                    parent.setLayoutParams(localBarLayoutParams);
                    parent.setPadding(0, statusBarLength, 0, 0);
                    statusBarOffsetApplied = true;
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    public PhotoTabTitle(@NonNull BaseFragmentActivity activity) {
        super(
                activity,
                (ViewGroup)
                        LayoutInflater.from(activity)
                                .inflate(
                                        R.layout.tab_title_photo,
                                        activity.findViewById(R.id.tab_title1),
                                        false));

        // These must be set before initContent, which restyles through these fields.
        leftTab = container.findViewById(R.id.tv_choice);
        rightTab = container.findViewById(R.id.tv_all);
        localBaseline = container.findViewById(R.id.local_baseline);
        cloudBaseline = container.findViewById(R.id.cloud_baseline);
        initContent();
        bindClicks();
    }

}
