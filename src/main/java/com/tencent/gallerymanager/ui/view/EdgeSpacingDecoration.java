/*
 * Adds fixed left and right offsets to every RecyclerView item. The item at adapter position 0
 * also gets firstExtra on its left. The last item counted by the layout state also gets lastExtra
 * on its right.
 */
package com.tencent.gallerymanager.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int leftInset;
    private int rightInset;
    private int firstExtra;
    private int lastExtra;

    public EdgeSpacingDecoration(int leftInset, int rightInset, int firstExtra, int lastExtra) {
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.firstExtra = firstExtra;
        this.lastExtra = lastExtra;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        int count = state.getItemCount();
        outRect.left = leftInset;
        outRect.right = rightInset;
        if (position == 0) {
            outRect.left += firstExtra;
        }
        // The count check keeps an empty state, where count - 1 is -1, from matching a view whose
        // adapter position is -1. A single item at position 0 gets both extras.
        if (count > 0 && position == count - 1) {
            outRect.right += lastExtra;
        }
    }
}
