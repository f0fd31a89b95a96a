/*
 * Sets per-item offsets for a StaggeredGridLayoutManager, giving the first span full spacing on
 * its left and each other span full spacing on its right, with half spacing on the inner side and
 * above and below every item.
 */
package com.tencent.gallerymanager.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public StaggeredSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        //瀑布流中的每个子视图占用着一个或多个span，而每个子视图在StaggeredGridLayoutManager中的每个对应位置都有一个与之对应的索引
        int column = layoutParams.getSpanIndex();

        // Example with spacing 10: span 0 gets left 10 and right 5, and span 1 gets left 5 and
        // right 10, so the middle gap is 5+5=10, matching the outer edges. With three or more
        // spans, a middle span gets 5 on the left and 10 on the right. Integer division makes an
        // odd spacing of 9 give halves of 4.
        if (column != 0) {
            outRect.left = spacing / 2;
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
            outRect.right = spacing / 2;
        }
        // The top and bottom halves add up to a full gap between stacked items, while the first
        // and last rows get only half spacing at the list's ends.
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
