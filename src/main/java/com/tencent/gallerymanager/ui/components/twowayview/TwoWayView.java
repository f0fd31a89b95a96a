package com.tencent.gallerymanager.ui.components.twowayview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for {@link TwoWayLayoutManager}s. The layout may name one with app:layoutManager;
 * when it names none the view lays out with a {@link SpannableGridLayoutManager}, the grid every
 * screen using this view casts its layout manager to.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new SpannableGridLayoutManager(context, attrs, defStyle, 0));
        }
    }

    public void setOrientation(TwoWayLayoutManager.Orientation orientation) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof TwoWayLayoutManager) {
            ((TwoWayLayoutManager) layoutManager).setOrientation(orientation);
        }
    }
}
