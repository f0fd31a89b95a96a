/*
 * Offsets grid items by their column, with spacing fixed at 5dp converted to pixels. Each column
 * step moves one spacing from the left offset to the right one, so an item's horizontal offsets
 * sum to three spacings. Every item gets a top offset of two spacings.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 通过设定item的边距来实现grid的间距效果(不考虑头部和尾部效果)
 */
public class GridColumnSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridColumnSpacingDecoration(Context context, int counts) {
        spacing = GalleryActionUtils.dpToPxNoActivity(5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        int column = -1;
        GridLayoutManager manager = ((GridLayoutManager) parent.getLayoutManager());
        int spanCount = manager.getSpanCount();
        SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        // getSpanIndex gives the column this position starts in for the current span count.
        column = spanSizeLookup.getSpanIndex(position,spanCount) % spanCount;
        // With two columns and spacing s, column 0 gets left 2s and right s, and column 1 gets
        // left s and right 2s. That gives 2s at both edges and 2s between the columns.
        outRect.left = spacing * 2 - column * spacing;
        outRect.right = spacing + column * spacing;
        outRect.top =  2 * spacing;
    }
}
