package com.tencent.gallerymanager.ui.view.discretescrollview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the discrete scroll layout: the attached children in layout order, and the space laid
 * out beyond each edge of the container.
 */
public abstract class DiscreteLayoutManager extends RecyclerView.LayoutManager {

    protected int extraLayoutSpace;

    public View getFirstChild() {
        return getChildAt(0);
    }

    public View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    public int getExtraLayoutSpace() {
        return extraLayoutSpace;
    }
}
