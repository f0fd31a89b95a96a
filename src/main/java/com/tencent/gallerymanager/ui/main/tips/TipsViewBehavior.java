/*
 * CoordinatorLayout behaviour for the TipsViewS3 view. The constructor taking Context and
 * AttributeSet is the signature CoordinatorLayout needs to create a behaviour named in a layout
 * attribute.
 */
package com.tencent.gallerymanager.ui.main.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tencent.gallerymanager.ui.view.TipsViewS3;

public class TipsViewBehavior extends CoordinatorLayout.Behavior<TipsViewS3> {


    public TipsViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only delegates to the base class, which declines nested scrolls, so the tips view does not
     * react to scrolling.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull TipsViewS3 child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }
}
