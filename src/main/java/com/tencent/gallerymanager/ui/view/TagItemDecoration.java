package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap between the tags of a horizontal tag list (none before the first).
 */
public class TagItemDecoration extends RecyclerView.ItemDecoration {
    private static final int GAP_DP = 8;
    private final int gap;

    public TagItemDecoration(Context context) {
        gap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(parent.getChildAdapterPosition(view) == 0 ? 0 : gap, 0, 0, 0);
    }
}
