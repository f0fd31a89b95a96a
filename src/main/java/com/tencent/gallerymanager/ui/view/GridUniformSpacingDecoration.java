/*
 * Gives every grid item the same offset on all four sides. The parent's layout manager must be a
 * GridLayoutManager, because getItemOffsets casts it to that type.
 */
package com.tencent.gallerymanager.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class GridUniformSpacingDecoration extends RecyclerView.ItemDecoration {


    private int spacing;

    public GridUniformSpacingDecoration(int spacing) {
        this.spacing = spacing;
        GalleryActionUtils.dpToPxNoActivity(10f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int columns = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();

        lookup.getSpanIndex(position, columns);

        // Neighbouring items each add their own offset, so with spacing 8 the gap between two
        // cells is 16 px while the outer edge of the grid gets 8 px.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
