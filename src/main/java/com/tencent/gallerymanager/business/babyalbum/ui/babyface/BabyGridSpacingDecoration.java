/*
 * Insets items of a grid so that columns get equal gaps. Each item's left and right insets come
 * from its span index, so the insets of neighbouring items add up to spacing. With hasEdgeSpacing
 * the outer edges also get spacing, and the first row gets a top inset; otherwise every item gets
 * topSpacing above it.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BabyGridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean hasEdgeSpacing;
    private boolean hasHeader;
    private int spacing;
    private int topSpacing;

    public BabyGridSpacingDecoration(boolean hasHeader, int spacing, boolean hasEdgeSpacing, int topSpacing) {
        this.spacing = spacing;
        this.hasEdgeSpacing = hasEdgeSpacing;
        this.hasHeader = hasHeader;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The parent must use a GridLayoutManager, or this cast throws.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int cols = layoutManager.getSpanCount();
        int column = layoutManager.getSpanSizeLookup().getSpanIndex(position, cols);
        if (hasEdgeSpacing) {
            // Example: spacing 30 with 3 columns gives left/right 30/10, 20/20 and 10/30 for
            // columns 0, 1 and 2, so the outer edges and each inner gap are 30.
            outRect.left = spacing - column * spacing / cols;
            outRect.right = (column + 1) * spacing / cols;
            // Only the first row gets a top inset; with a header its position is counted too, so
            // positions 0 to cols receive it.
            if (position < cols + (hasHeader ? 1 : 0)) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The same spacing 30 with 3 columns gives 0/20, 10/10 and 20/0, so inner gaps are 30
            // and the outer edges get nothing.
            outRect.left = column * spacing / cols;
            outRect.right = spacing - (column + 1) * spacing / cols;
            outRect.top = topSpacing;
        }

    }
}
