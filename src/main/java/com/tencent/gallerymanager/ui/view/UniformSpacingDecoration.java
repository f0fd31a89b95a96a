/*
 * Adds a 5dp offset, converted to pixels, on every side of each item except items of view type 1.
 * Adjacent items end up 10dp apart and 5dp from the edges.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public UniformSpacingDecoration(Context context) {
        int topPadding = GalleryActionUtils.dpToPxNoActivity(15);
        spacing = GalleryActionUtils.dpToPxNoActivity(5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 类型为1的item不设置间距
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // For view type 1 this returns early and leaves outRect unchanged, so those items get no
        // spacing from this decoration.
        if (holder.getItemViewType() == 1) {
            return;
        }

        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
