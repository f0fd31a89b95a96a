package com.tencent.gallerymanager.ui.view.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves the attached children of a layout manager; DSVOrientation picks the axis.
 */
public class ScrollHelper {

    private RecyclerView.LayoutManager layoutManager;

    public ScrollHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void offsetHorizontal(int amount) {
        layoutManager.offsetChildrenHorizontal(amount);
    }

    public void offsetVertical(int amount) {
        layoutManager.offsetChildrenVertical(amount);
    }
}
