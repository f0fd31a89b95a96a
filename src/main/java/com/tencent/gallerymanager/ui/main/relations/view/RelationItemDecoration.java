/*
 * Shifts grid cells sideways by column. From position 2 onward, the column is position % 3, and
 * the cell gets a left inset with an equal negative right inset.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class RelationItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        // Positions 0 and 1 keep whatever offsets the superclass set.
        if (position < 2) return;
        // For example, position 5 gives 5 % 3 = 2 and a shift of dpToPxNoActivity(10.0F), position
        // 3 gives 0 and 8.5f, and position 4 gives 1 and 7f.
        int i = position % 3;
        int left = 0;
        int right = 0;
        if (i == 2) {
            left = GalleryActionUtils.dpToPxNoActivity(10.0F);
            right = -GalleryActionUtils.dpToPxNoActivity(10.0F);
        }
        if (i == 0) {
            left = GalleryActionUtils.dpToPxNoActivity(8.5f);
            right = -GalleryActionUtils.dpToPxNoActivity(8.5f);
        }
        if (i == 1) {
            left = GalleryActionUtils.dpToPxNoActivity(7f);
            right = -GalleryActionUtils.dpToPxNoActivity(7f);
        }
        // Left and right cancel out, so the cell keeps its width and is only moved right by left;
        // no vertical gap is added.
        outRect.top = 0;
        outRect.bottom = 0;
        outRect.left = left;
        outRect.right = right;
    }
}
