/*
 * Forces every child to an equal square size worked out from the parent width, and pads each one
 * by 5dp on every side so that neighbouring cells sit 10dp apart. Sizing happens here rather than
 * in an adapter, so the cell size depends only on the parent width and the column count.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Column count used both to split the width and in the position checks below.
     */
    private int spanCount = 4;
    private int itemSize = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Computed on the first call and cached, so later width changes do not resize cells; for
        // example, 1080px wide at density 3 gives (1080 - 150) / 4 = 232px.
        if (itemSize == 0) {
            // square cells: parent width minus five 10dp gaps, split across the columns
            itemSize = (parent.getWidth() - GalleryActionUtils.dpToPxNoActivity(10.0F) * 5) / spanCount;
        }
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        view.setLayoutParams(layoutParams);

        int position = parent.getChildAdapterPosition(view);
        int bottom = 0, top = 0, left = 0, right = 0;

        top = GalleryActionUtils.dpToPxNoActivity(5.0F);
        bottom = GalleryActionUtils.dpToPxNoActivity(5.0F);
        // Column indexes 0 to 3 all get the same 5dp sides; NO_POSITION (-1) gives -1 % 4 = -1 in
        // Java, matches no branch and leaves left and right at 0.
        if (position % spanCount == 3) {
            left = GalleryActionUtils.dpToPxNoActivity(5.0F);
            right = GalleryActionUtils.dpToPxNoActivity(5.0F);
        }
        if (position % spanCount == 2) {
            left = GalleryActionUtils.dpToPxNoActivity(5.0F);
            right = GalleryActionUtils.dpToPxNoActivity(5.0F);
        }
        if (position % spanCount == 0) {
            left = GalleryActionUtils.dpToPxNoActivity(5.0F);
            right = GalleryActionUtils.dpToPxNoActivity(5.0F);
        }
        if (position % spanCount == 1) {
            left = GalleryActionUtils.dpToPxNoActivity(5.0F);
            right = GalleryActionUtils.dpToPxNoActivity(5.0F);
        }
        outRect.bottom = bottom;
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
    }
}
