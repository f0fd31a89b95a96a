package com.tencent.gallerymanager.ui.components.twowayview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a {@link SpannableGridLayoutManager}: none on the grid's left,
 * right and top edges.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalSpacing;
    private final int horizontalSpacing;

    public SpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof SpannableGridLayoutManager)) {
            return;
        }
        SpannableGridLayoutManager grid = (SpannableGridLayoutManager) layoutManager;
        SpannableGridLayoutManager.Entry entry = grid.getEntry(parent.getChildLayoutPosition(view));
        if (entry == null) {
            return;
        }
        outRect.left = entry.column == 0 ? 0 : horizontalSpacing / 2;
        outRect.right = entry.column + entry.span >= grid.getNumColumns() ? 0 : horizontalSpacing - horizontalSpacing / 2;
        outRect.top = entry.top == 0 ? 0 : verticalSpacing / 2;
        outRect.bottom = verticalSpacing - verticalSpacing / 2;
    }
}
