/*
 * Gives every grid item the same spacing on all four sides. Neighbouring items are therefore
 * separated by twice the spacing, while the outer edges get a single spacing.
 */
package com.tencent.gallerymanager.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup;
import androidx.recyclerview.widget.RecyclerView;

public class UniformGridDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public UniformGridDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int spanCount = manager.getSpanCount();
        SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        int column = spanSizeLookup.getSpanIndex(position,spanCount);
        // With spacing 8, items sit 16 pixels apart and 8 pixels from the outer edges of the list.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
