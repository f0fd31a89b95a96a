/*
 * Base for top bars that hold an inflated view group and attach it to or detach it from the
 * activity's content view on demand. Both methods check the container's parent first, so repeated
 * calls are no-ops. addToParent pushes the bar below the status bar with a top margin and ignores
 * a failure when the layout params are not margin params.
 */
package com.tencent.gallerymanager.ui.main.classify;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.util.ScreenUtils;

public class TopBarContainer {
    @NonNull
    protected final BaseFragmentActivity activity;
    @NonNull
    protected final ViewGroup container;

    public TopBarContainer(@NonNull BaseFragmentActivity activity, @NonNull ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void removeFromParent() {
        if (container.getParent() != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(container);
        }
    }

    public void addToParent() {
        if (container.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
            try {
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).setMargins(0,
                        ScreenUtils.getStatusBarHeight(), 0, 0);
            } catch (Exception ignored) {

            }
        }
    }
}
