/*
 * Spaces GridLayoutManager items by column so the gaps between columns match. With includeEdge,
 * the outer edges also get a full spacing and only the first row gets a top offset. Without it,
 * the edges get none and every item gets a top offset.
 */
package com.tencent.gallerymanager.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid 等间距 Decoration，可选是否包含边缘间距
 */
public class GridSpacingDecoration3 extends RecyclerView.ItemDecoration {

    private boolean hasHeader;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration3(boolean hasHeader, int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // 类型为0和4的item不需要padding
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int viewType = holder.getItemViewType();
        if (viewType == 0 || viewType == 4) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        int column = -1;
        GridLayoutManager manager = ((GridLayoutManager) parent.getLayoutManager());
        int spanCount = manager.getSpanCount();
        SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        column = spanSizeLookup.getSpanIndex(position,spanCount);

        if (includeEdge) {
            // Integer division is used here. For spanCount 3 and spacing 30, columns get
            // left/right 30/10, 20/20 and 10/30, so each gap is 30, the same as the edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // A header takes one adapter position ahead of the first row, so the first-row limit
            // moves up by one.
            if (position < (spanCount + (hasHeader ? 1 : 0))) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom

        } else {
            // For spanCount 3 and spacing 30, this gives left/right 0/20, 10/10 and 20/0, so each
            // gap is 30 and the outer edges are 0.
            outRect.left = Math.round(column * spacing / (float) spanCount);
            outRect.right = spacing - Math.round((column + 1) * spacing / (float) spanCount);

            outRect.top = spacing;
        }
    }
}
