/*
 * Vertical nested scroll view that relays its scroll offset changes and the end of nested scrolls
 * to one optional ScrollListener, having registered itself as its own base-class scroll-change
 * listener.
 */
package com.tencent.ams.mosaic.jsengine.component.container.scrollview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MOVerticalScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {
    @Nullable
    private ScrollListener listener;

    public MOVerticalScrollView(Context context) {
        super(context);
        // Passing this selects the base-class overload, so onScrollChange below receives offset
        // changes.
        setOnScrollChangeListener(this);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        super.onStopNestedScroll(target);
        if (listener != null) {
            listener.onScrollStopped(this);
        }
    }

    /**
     * Overload separate from the base setter; null clears the relay target while leaving the base
     * registration intact.
     */
    public void setOnScrollChangeListener(@Nullable ScrollListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (listener != null) {
            listener.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
