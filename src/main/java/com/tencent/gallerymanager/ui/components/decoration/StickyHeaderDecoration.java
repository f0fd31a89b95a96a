package com.tencent.gallerymanager.ui.components.decoration;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.widget.sticky.StickyHeaderHelper;

/**
 * Draws the header of the section at the top of a list over the list itself, pinned, as
 * StickyHeaderHelper does in a layout above the list: the header view comes from the provider
 * (the adapter) and is pushed up when the next section's header reaches it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderHelper.HeaderProvider provider;

    public StickyHeaderDecoration(StickyHeaderHelper.HeaderProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (provider == null || parent.getChildCount() == 0 || provider.getItemCount() == 0) {
            return;
        }
        int firstPos = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPos = firstPos;
        while (headerPos >= 0 && !provider.isHeader(headerPos)) {
            headerPos--;
        }
        if (firstPos < 0 || headerPos < 0) {
            return;
        }
        View header = provider.getView(headerPos, parent);
        if (header == null) {
            return;
        }
        provider.bindHolderForPosition(headerPos, header);
        if (header.getWidth() != parent.getWidth() || header.isLayoutRequested()) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        // The next section's first row pushes the pinned header up as it arrives.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos >= 0 && !provider.isSameGroup(firstPos, pos)) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
            if (child.getTop() > header.getHeight()) {
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }
}
